/*
 * Makes the given toolbar the activity's action bar and hides the coin icon and count until a
 * server event arrives. Each event, whatever its name or data, rereads the coin count from the
 * activity's account and shows it.
 */
package com.beldato.followerstar2;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.beldato.followerstar2.network.ServerEvents;

import org.json.JSONObject;

public class ToolbarCoinsView implements ServerEvents.Listener {
    private final Toolbar toolbar;
    private final MainActivity activity;

    public ToolbarCoinsView(Toolbar toolbar, MainActivity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
        this.activity.setSupportActionBar(this.toolbar);
        setCoinsVisible(false);
    }

    @Override
    public void onServerEvent(String event, JSONObject data) {
        setCoinsText(Integer.toString(this.activity.getAccount().getCoins()));
        setCoinsVisible(true);
    }

    public void setHomeEnabled(boolean enable) {
        if(activity.getSupportActionBar() != null) {
            // The flag is inverted: passing true hides the up arrow and passing false shows it.
            // Without an action bar nothing happens.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!enable);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private void setCoinsVisible(boolean visible) {
        // GONE lets the toolbar reclaim the space while the coins are hidden.
        toolbar.findViewById(R.id.toolbarMainCoinsIcon).setVisibility(visible ? View.VISIBLE : View.GONE);
        toolbar.findViewById(R.id.toolbarMainCoinsCount).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCoinsText(String text) {
        ((TextView) toolbar.findViewById(R.id.toolbarMainCoinsCount)).setText(text);
    }
}
