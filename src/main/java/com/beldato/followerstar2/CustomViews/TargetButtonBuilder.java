/*
 * Fills a LinearLayout with one inflated purchase button per entry of the "spend" array in a JSON
 * object. Each button shows a count, its price in coins and an icon picked by kind, and passes its
 * count to the OnBuyListener when tapped. All the work happens in the constructor, and the object
 * keeps no state afterwards.
 */
package com.beldato.followerstar2.CustomViews;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldato.followerstar2.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetButtonBuilder {
    public interface OnBuyListener {
        void onBuy(int targetCount);
    }

    private final int likeKind = 0;
    private final int followKind = 1;

    /**
     * data must hold a "spend" array. A kind equal to likeKind (0) picks the like icon, and any
     * other value picks the followers icon.
     */
    public TargetButtonBuilder(final LinearLayout layout, JSONObject data, int kind, final OnBuyListener listener) {
        int coinsPerTarget = data.optInt("price_multiplier");
        JSONArray tierArray = data.optJSONArray("spend");

        // A single Drawable is shared by every button built here.
        Drawable bgDrawable = layout.getContext().getResources()
                .getDrawable(kind == likeKind ? R.drawable.ic_like_target : R.drawable.ic_followers_target);

        for(int i = 0; i < tierArray.length(); ++i) {
            final JSONObject tier = tierArray.optJSONObject(i);
            View button = LayoutInflater.from(layout.getContext()).inflate(R.layout.buy_target_button, layout, false);
            // A tier without "count" gives 0.
            final int count = tier.optInt("count");
            bindButton(button, bgDrawable, count, coinsPerTarget);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBuy(count);
                }
            });
            // Adding at index i puts the buttons, in array order, before any views already in the
            // layout.
            layout.addView(button, i);
        }
    }

    /**
     * The price is count times coinsPerTarget. Example: 50 targets at 4 coins each shows 200. A
     * missing "price_multiplier" reads as 0, so every price shows 0.
     */
    private void bindButton(View button, Drawable buttonBg, int targetCount, int coinsPerTarget) {
        ((TextView)button.findViewById(R.id.buy_target_count)).setText(String.format(Locale.getDefault(), "%s", targetCount));
        ((TextView)button.findViewById(R.id.buy_target_price)).setText(String.format(Locale.getDefault(), "%s", targetCount * coinsPerTarget));
        ((ImageView)button.findViewById(R.id.buy_target_image)).setImageDrawable(buttonBg);
    }
}
