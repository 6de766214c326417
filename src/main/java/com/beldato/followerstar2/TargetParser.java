/*
 * Turns API JSON into TargetItem values that hold the user's pk as the id and profile_pic_url as
 * the image. parseTargets maps each item of a list reply through parseTarget.
 */
package com.beldato.followerstar2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads follow targets from the API's user objects.
 */
public class TargetParser {
    public static class TargetItem {
        private final String userId;
        private final String imageUrl;

        public TargetItem(JSONObject user) {
            // Missing keys do not throw, because optString falls back to its default.
            this.userId = user.optString("pk");
            this.imageUrl = user.optString("profile_pic_url");
        }

        public String getUserId() {
            return userId;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** A user_info reply: {user}. */
    public static TargetItem parseTarget(JSONObject response) {
        // The reply must hold a user object. With none, null reaches the TargetItem constructor
        // and it throws NullPointerException.
        return new TargetItem(response.optJSONObject("user"));
    }

    /** A discover_explore_popular reply: {items: [{user}]}. */
    public static List<TargetItem> parseTargets(JSONObject response) {
        List<TargetItem> targets = new ArrayList<>();
        JSONArray items = response.optJSONArray("items");
        // A reply with no items array gives an empty list, so {} returns []. An entry that is not
        // an object passes null on and throws.
        for (int i = 0; items != null && i < items.length(); ++i) {
            targets.add(parseTarget(items.optJSONObject(i)));
        }
        return targets;
    }
}
