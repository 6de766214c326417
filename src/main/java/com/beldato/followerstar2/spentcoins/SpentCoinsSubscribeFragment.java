/*
 * Shows the current user's follower and following counts, biography and profile picture, and
 * offers buttons that spend coins on follows. Buy buttons are built from the configuration's
 * follow prices. A purchase either opens another navigation page when coins are short or sends
 * "get_followers_request". Profile data comes from "self_user_info" requests answered through an
 * anonymous ApiClient, which fills the views and re-sends the request after an exception response.
 * A "get_followers_response" server event shows its message. The client connection and the
 * ServerEvents registration are opened in onResume and closed in onPause.
 */
package com.beldato.followerstar2.spentcoins;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldato.followerstar2.BaseFragment2;
import com.beldato.followerstar2.ApiClient;
import com.beldato.followerstar2.R;
import com.beldato.followerstar2.CustomViews.TargetButtonBuilder;
import com.beldato.followerstar2.network.ServerEvents;

import org.json.JSONObject;

public class SpentCoinsSubscribeFragment extends BaseFragment2 implements ServerEvents.Listener
{
    private ApiClient apiClient;


    /******************************************************************************************************************************************************/
    /********************************************************************** View creation */
    /********************************************************************/

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return  inflater.inflate(R.layout.spent_coins_subscribe_fragment, container, false);
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //UI
        profileImage = view.findViewById(R.id.profileImage);
        // The views are looked up before the client exists, so updateUserInfo always has its
        // targets when a response arrives.
        followerCountText = view.findViewById(R.id.followerCountText);
        followingCountText = view.findViewById(R.id.followingCountText);
        descriptionText = view.findViewById(R.id.descriptionText);
        JSONObject configuration = getConfig();

        //targetButtonBuilder
        final LinearLayout buyTargetLayout = view.findViewById(R.id.buy_target_layout);
        // The configuration must hold a "prices" object with a "follow" entry; the onBuy listener
        // keeps reading this entry after the view is created.
        final JSONObject followPrice = configuration.optJSONObject("prices").optJSONObject("follow");
        new TargetButtonBuilder(buyTargetLayout, followPrice, 1, new TargetButtonBuilder.OnBuyListener()
        {
            @Override
            public void onBuy(int count)
            {
                // With price_multiplier 5 and count 10 the cost is 50 coins; an account holding 40
                // goes to page 2 instead.
                int moneyForTime  = followPrice.optInt("price_multiplier") * count;

                if(getMainActivity().getAccount().getCoins() < moneyForTime)
                {
                    // When coins are short, no request is sent; only the navigation changes.
                    getMainActivity().getNavigation().open(2);
                } else
                    {
                        // A count of 10 produces {"count":10}.
                        final String requestInfo = "{\"count\":" + count + "}";
                        sendServerRequest("get_followers_request", requestInfo);
                    }
            }
        });

        // The client is built here so it already exists when onResume() connects it.
        apiClient = new ApiClient(getMainActivity()) {
            @Override
            public void onResponse(String event, JSONObject data)
            {
                // Only "request_response" and "request_response_exception" are handled; other
                // events are ignored, and any JSON error is logged and dropped.
                if(event.equals("request_response"))
                    try {
                            final String requestName = data.getString("requestName");
                            final JSONObject body = data.getJSONObject("body");
                            final String status = body.getString("status");

                            if(requestName.equals("self_user_info"))
                            {
                                if(status.equals("ok"))
                                {
                                    // Both branches update the views; the first load also clears
                                    // the flag.
                                    if(isFirstLoad())
                                    {
                                        updateUserInfo(body);
                                        setFirstLoad(false);
                                    }else
                                            updateUserInfo(body);
                                    // Loading ends and content appears only for an "ok" status;
                                    // any other status leaves both states unchanged.
                                    setLoading(false);
                                    setContentVisible(true);
                                }
                            }
                        } catch (Exception ex)
                        { Log.d("SpentCoinsSubscribeFragment", "" + ex.getMessage()); }
                else if(event.equals("request_response_exception"))
                    try {
                            final String requestName = data.getString("requestName");
                            if(requestName.equals("self_user_info"))
                            {
                                setLoading(false);
                                // A failed self-info request is re-sent at once, with no delay or
                                // retry limit.
                                requestSelfUserInfo();
                            }
                        } catch (Exception ex)
                        { Log.d("SpentCoinsSubscribeFragment", "" + ex.getMessage()); }
            }
        };
    }


    /******************************************************************************************************************************************************/
    /********************************************************************** Server events */
    /********************************************************************/

    @Override
    public void onServerEvent(String event, JSONObject data)
    {
        // Other events are ignored, and an empty message shows nothing.
        if(event.equals("get_followers_response"))
        {
            String message = data.optString("message");
            if(!message.isEmpty())
            {
                getMainActivity().showMessage(message);
            }
        }
    }


    /******************************************************************************************************************************************************/
    /********************************************************************** Lifecycle */
    /********************************************************************/

    @Override
    public void onResume()
    {
        super.onResume();
        // Connecting here is paired with disconnect and ServerEvents.unregister in onPause(),
        // keeping one live subscription per cycle.
        apiClient.connect();
        ServerEvents.register(this);
        // Each resume fetches fresh profile data for the views.
        requestSelfUserInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        apiClient.disconnect();
        // Unregistering keeps server events from reaching a paused fragment.
        ServerEvents.unregister(this);
        // Cancel image loads tagged by this fragment
        Picasso.with(getContext()).cancelTag("SpentCoinsSubscribeFragment");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // On a normal start onResume follows, so the self-info request goes out twice.
        requestSelfUserInfo();
    }

    @Override
    public void onDestroy() { super.onDestroy(); }







    /**
     * These view fields are filled in onViewCreated and written only by updateUserInfo.
     */
    private TextView followerCountText;
    private TextView followingCountText;
    private TextView descriptionText;
    private ImageView profileImage;

    private int page = 1;

    /******************************************************************************************************************************************************/
    /********************************************************************** Self - info */
    /********************************************************************/

    public void updateUserInfo(final JSONObject json)
    {
        // Content becomes visible even if the response has no "user" object.
        setContentVisible(true);

        // Each field is written only when its key is present, so missing keys keep the text from
        // an earlier response.
        if (json.has("user"))
        {
            JSONObject user = json.optJSONObject("user");

            if(user.has("follower_count"))
                followerCountText.setText(String.format(java.util.Locale.getDefault(),"%d", user.optInt("follower_count")));

            if(user.has("following_count"))
                followingCountText.setText(String.format(java.util.Locale.getDefault(),"%d", user.optInt("following_count")));

            if(user.has("biography"))
                descriptionText.setText(user.optString("biography"));

            if(user.has("profile_pic_url"))
            {
                String url = user.optString("profile_pic_url");
                // The tag must match the one cancelled in onPause() so pending loads stop with this
                // fragment.
                Picasso.with(getContext()).load(url).tag("SpentCoinsSubscribeFragment").into(profileImage);
            }
        }
    }

    private void requestSelfUserInfo()
    {
        // The reply reaches the apiClient's onResponse as "request_response" or
        // "request_response_exception" with requestName "self_user_info".
        sendEmptyApiRequest("self_user_info");
    }

}
