/*
 * Shows accounts to follow or skip, one at a time. Candidate ids arrive from the server as
 * targets_follow_response. The fragment asks the API for their friendship statuses, looks up
 * profiles only for ids not yet followed, and queues the parsed items in targets. showNextTarget
 * takes the first item, loads its picture and wires the follow and skip buttons. A follow goes to
 * the API and, on success, is reported to the server, and both follow and skip move on when the
 * server replies. With no ids and an empty queue, popular accounts are paged in through maxId. The
 * queue, paging and busy are reset in onPause.
 */
package com.beldato.followerstar2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldato.followerstar2.network.ServerEvents;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that shows candidate accounts one at a time, with follow and skip buttons. It handles
 * replies from ApiClient in onResponse and events from the server connection in
 * onServerEvent.
 */
public class TargetFragment extends BaseFragment implements ServerEvents.Listener {
    private ApiClient apiClient;
    /**
     * FIFO queue. showNextTarget removes from the front and the API replies append to the back.
     */
    private ArrayList<TargetParser.TargetItem> targets;
    /**
     * -1 means no explore page has been requested yet. loadMoreTargets increments it after each
     * request, so the first request goes out without max_id and the following ones send 0, 1, and
     * so on.
     */
    private int maxId;

    private InterstitialAd interstitialAd;

    /**
     * Set when a target is taken off the queue, then mirrors the flag last passed to setLoading.
     * While it is true, showNextTarget returns at once, so only one target is on screen at a time.
     */
    private boolean busy;

    public TargetFragment() {
        this.targets = new ArrayList<>();
        this.maxId = -1;
        this.busy = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.target_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.apiClient = new ApiClient(getMainActivity()) {
            @Override
            public void onResponse(String event, JSONObject args) {
                // A request_response carries the request's name, its reply body and the original
                // request args. Each case below acts only on an "ok" or "fail" status and ignores
                // any other.
                if(event.equals("request_response")) {
                    String requestName = args.optString("requestName");
                    JSONObject response = args.optJSONObject("body");
                    String status = response.optString("status");
                    JSONObject requestArgs = args.optJSONObject("args");
                    switch (requestName) {
                        case "discover_explore_popular":
                            if(status.equals("ok")) {
                                // The targets are appended, and showNextTarget displays one only
                                // if nothing is on screen.
                                targets.addAll(TargetParser.parseTargets(response));
                                showNextTarget();
                            }
                            break;
                        case "user_info":
                            if(status.equals("ok")) {
                                TargetParser.TargetItem target = TargetParser.parseTarget(response);
                                targets.add(target);
                                showNextTarget();
                            } else if(status.equals("fail")) {
                                String badUserId = requestArgs.optString("user");
                                reportBadTarget(badUserId);
                                showNextTarget();
                            }
                            break;
                        case "friendships_show_many":
                            if(status.equals("ok")) {
                                JSONObject friendshipStatuses = response.optJSONObject("friendship_statuses");
                                Iterator<String> iterator = friendshipStatuses.keys();
                                int lookupsSent = 0;
                                String requestedIds = requestArgs.optString("user_ids");
                                // Every id that comes back with a status is removed from this
                                // list, so the ids left afterwards are the ones the server
                                // skipped. Example: requesting "5,7,9" and getting statuses for 5
                                // and 9 leaves 7.
                                List<String> userIds = new LinkedList<>(Arrays.asList(requestedIds.split(",")));
                                while(iterator.hasNext()) {
                                    String userId = iterator.next();
                                    userIds.remove(userId);
                                    // A missing "following" flag counts as not following. Only
                                    // such ids get a user_info lookup, and each reply then queues
                                    // one target or reports a bad id.
                                    if(!friendshipStatuses.optJSONObject(userId).optBoolean("following", false)) {
                                        String requestArgsStr = "{\"user\":\"" + userId + "\"}";
                                        TargetFragment.this.sendApiRequest("user_info", requestArgsStr);
                                        ++lookupsSent;
                                    }
                                }
                                // When every id is already followed, no lookup reply will come, so
                                // the queue has to be advanced here.
                                if(lookupsSent == 0) {
                                    showNextTarget();
                                }
                                // ids the server returned no friendship status for
                                for(String badId : userIds) {
                                    reportBadTarget(badId);
                                }
                            }
                            break;
                        case "friendships_create":
                            if(status.equals("ok")) {
                                String userId = requestArgs.optString("user_id");
                                // The follow is then reported to the server, and its
                                // follow_response shows the next target.
                                String requestStr = String.format("{\"targetID\": \"%s\"}", userId);
                                TargetFragment.this.sendServerRequest("follow_request", requestStr);
                            } else if(status.equals("fail")) {
                                String errorMessage = response.optString("message", "");
                                // Every failure shows the same wait message, and the switch only
                                // decides the extra step. The rate-limit text adds nothing,
                                // feedback_required forwards feedback_url through
                                // report_problem_like, and any other error marks the target bad.
                                String message = TargetFragment.this.getString(R.string.wait_few_minutes);
                                switch (errorMessage) {
                                    case "Please wait a few minutes before you try again.":
                                        break;
                                    case "feedback_required":
                                        String requestStr = String.format("{\"feedback_url\":\"%s\"}", response.optString("feedback_url", ""));
                                        TargetFragment.this.sendApiRequest("report_problem_like", requestStr);
                                        break;
                                    default:
                                        String userId = requestArgs.optString("user_id");
                                        reportBadTarget(userId);
                                }
                                TargetFragment.this.getMainActivity().showMessage(message);
                                showNextTarget();
                            }
                            break;
                        default:
                            break;
                    }
                } else if(event.equals("request_response_exception")) {
                    String requestName = args.optString("requestName");
                    // After an explore request fails, the next page is requested, because maxId
                    // was already advanced, and the placeholder is hidden.
                    if(requestName.equals("discover_explore") || requestName.equals("discover_explore_popular")) {
                        loadMoreTargets();
                        TargetFragment.this.setPlaceholderVisible(false);
                    }
                }
            }
        };


        // The config must contain interstitialAd, keyed by the app's name string, with an ad_id
        // inside. A missing level throws here.
        String adId  = getConfig().optJSONObject("interstitialAd")
                .optJSONObject(getString(R.string.app_name))
                .optString("ad_id");
        this.interstitialAd = new InterstitialAd(getMainActivity());
        this.interstitialAd.setAdUnitId(adId);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads. Loading is started only by
                // show_ad_banner_response.
                TargetFragment.this.interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with ServerEvents.unregister(this) in onPause.
        ServerEvents.register(this);
        // After onPause the queue is empty and busy is false, so this showNextTarget asks the
        // server for fresh targets.
        this.apiClient.connect();
        showNextTarget();
    }

    @Override
    public void onPause() {
        super.onPause();
        ServerEvents.unregister(this);
        // Clearing busy here lets the next onResume show a target. The queue and paging start
        // over, and any pending picture load is dropped.
        setLoading(false);
        targets.clear();
        maxId = -1;
        this.apiClient.disconnect();
        Picasso.with(getContext()).cancelTag("TargetFollower");
    }

    @Override
    public void onServerEvent(String event, JSONObject args) {
        switch (event) {
            case "targets_follow_response":
                String currentUser = args.optString("userID");
                // The current user's own id is removed so they are never offered themselves.
                JSONArray targetIds = filterOutUser(args.optJSONArray("followers"), currentUser);
                int idCount = targetIds.length();
                if(idCount > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins the ids with commas. Example: ids 5 and 7 become "5,7".
                    for(int i = 0; i < idCount; ++i) {
                        String userId = targetIds.optString(i);
                        if (i > 0) {
                            userId = "," + userId;
                        }
                        stringBuilder.append(userId);
                    }
                    String requestStr = String.format("{\"user_ids\": \"%s\"}", stringBuilder);
                    sendApiRequest("friendships_show_many", requestStr);
                    break;
                } else {
                    // With no ids, explore pages are used only when the queue is also empty.
                    // Otherwise nothing is sent.
                    if(targets.isEmpty()) {
                        loadMoreTargets();
                    }
                }
                break;
            case "follow_response":
                showNextTarget();
                break;
            case "skip_follow_response":
                showNextTarget();
                break;
            case "show_ad_banner_response":
                // The ad is shown by onAdLoaded once this load finishes.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A follow goes to the API first and reaches the server only after it succeeds. A skip is
     * reported to the server directly, and its skip_follow_response shows the next target.
     */
    public void followTarget(String userId, boolean isFollow) {
        // A picture still loading would mark the screen busy after the tap and hold the next
        // target back, so its load is dropped.
        Picasso.with(getContext()).cancelTag("TargetFollower");
        if(isFollow) {
            String requestStr = "{\"user_id\":\"" + userId + "\"}";
            sendApiRequest("friendships_create", requestStr);
        } else {
            String requestStr = String.format("{\"targetID\":\"%s\"}", userId);
            sendServerRequest("skip_follow_request", requestStr);
        }
    }

    private void loadMoreTargets() {
        String targetsRequestStr;
        // Example: on the first call maxId is -1, so no max_id is sent and maxId becomes 0. The
        // next call sends "0".
        if(maxId >= 0) {
            targetsRequestStr = "{\"max_id\":\"" + maxId + "\"}";
            sendApiRequest("discover_explore_popular", targetsRequestStr);
        } else {
            sendEmptyApiRequest("discover_explore_popular");
        }
        maxId++;
    }

    private void showNextTarget() {
        if(busy) return;
        // Shows the spinner and hides the image while the next target is fetched or loaded.
        setLoading(false);
        if(targets.isEmpty()) {
            // The reply arrives as targets_follow_response in onServerEvent.
            requestTargets();
        } else {
            // A reply can arrive after the view is gone, in which case the targets stay queued for
            // later.
            if(this.getView() == null) return;
            setContentVisible(true);
            setPlaceholderVisible(false);

            final TargetParser.TargetItem item = targets.remove(0);
            // busy is set before the load, so replies that arrive while the picture loads cannot
            // replace this target. onSuccess keeps busy true through setLoading(true), while
            // onError clears it and skips to the next target.
            busy = true;
            ImageView imageView = getView().findViewById(R.id.target_image);
            Picasso.with(getContext()).load(item.getImageUrl()).tag("TargetFollower").into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    TargetFragment.this.setLoading(true);
                }

                @Override
                public void onError() {
                    TargetFragment.this.setLoading(false);
                    TargetFragment.this.showNextTarget();
                }
            });
            final View followButton = getView().findViewById(R.id.target_follow);
            final View skipButton = getView().findViewById(R.id.target_skip);
            // Each tap clears busy, shows the spinner and removes both listeners, so a double tap
            // cannot send two requests for the same target.
            followButton.setOnClickListener(view -> {
                setLoading(false);
                followButton.setOnClickListener(null);
                skipButton.setOnClickListener(null);
                followTarget(item.getUserId(), true);
            });
            skipButton.setOnClickListener(view -> {
                setLoading(false);
                followButton.setOnClickListener(null);
                skipButton.setOnClickListener(null);
                followTarget(item.getUserId(), false);
            });
        }
    }

    /**
     * Image and spinner are always in opposite states. INVISIBLE keeps their layout space, so the
     * screen does not jump. busy mirrors the flag.
     */
    private void setLoading(boolean isLoading) {
        if(getView() == null) return;
        getView().findViewById(R.id.target_image).setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        getView().findViewById(R.id.target_image_progress).setVisibility(!isLoading ? View.VISIBLE : View.INVISIBLE);
        this.busy = isLoading;
    }

    private void requestTargets() {
        sendEmptyServerRequest("targets_follow_request");
    }

    /**
     * Drops every entry equal to except. For example, except "12" removes "12" but keeps "312".
     */
    public JSONArray filterOutUser(JSONArray list, String except) {
        JSONArray result = new JSONArray();
        for(int i = 0; i < list.length(); ++i) {
            String item = list.optString(i);
            if(!item.equals(except)) {
                result.put(item);
            }
        }
        return result;
    }

    /**
     * Only the server is told. The id is not removed from any local state.
     */
    private void reportBadTarget(String userId) {
        String requestStr = String.format("{\"targetID\": \"%s\"}", userId);
        sendServerRequest("bad_target_request", requestStr);
    }
}
