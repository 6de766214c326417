/*
 * Shortcuts for screens of MainActivity. Requests go through the activity's WebRequests, and the
 * Empty variants send "{}" as the body. The visibility switches look up ids in the fragment's own
 * view.
 */
package com.beldato.followerstar2;

import android.support.v4.app.Fragment;
import android.view.View;

import org.json.JSONObject;

/**
 * A screen of MainActivity: reaches its configuration and transport, and shows either the content
 * view or the placeholder view of its layout.
 */
public class BaseFragment extends Fragment {
    public MainActivity getMainActivity() {
        // The cast needs the fragment to sit in a MainActivity. Before attach or after detach,
        // getActivity() is null and every helper here throws.
        return (MainActivity) getActivity();
    }

    public JSONObject getConfig() {
        return getMainActivity().getConfig();
    }

    public void sendApiRequest(String name, String args) {
        getMainActivity().getWebRequests().sendApiRequest(name, args);
    }

    public void sendEmptyApiRequest(String name) {
        sendApiRequest(name, "{}");
    }

    public void sendServerRequest(String name, String args) {
        getMainActivity().getWebRequests().sendServerRequest(name, args);
    }

    public void sendEmptyServerRequest(String name) {
        sendServerRequest(name, "{}");
    }

    public void setContentVisible(boolean visible) {
        setViewVisible(R.id.content, visible);
    }

    public void setPlaceholderVisible(boolean visible) {
        setViewVisible(R.id.placeholder, visible);
    }

    protected void setViewVisible(int id, boolean visible) {
        // Does nothing until onCreateView has returned a view. The layout must contain the id, or
        // findViewById returns null and this throws.
        if (getView() != null) getView().findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
