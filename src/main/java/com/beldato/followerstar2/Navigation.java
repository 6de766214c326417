/*
 * Wires the three navigation buttons to open(index). Each switch replaces the fragment in the
 * container with a new instance, so a screen keeps no state across visits. The toolbar is told
 * each time whether the home screen is showing.
 */
package com.beldato.followerstar2;

import android.support.v4.app.Fragment;

import com.beldato.followerstar2.billing.ShopFragment;
import com.beldato.followerstar2.spentcoins.SpentCoinsSubscribeFragment;

/**
 * The three screens of MainActivity, opened by its navigation buttons: 0 follow to earn (home),
 * 1 spend coins, 2 buy coins.
 */
public class Navigation {
    private static final int[] BUTTONS = {R.id.navigation_follow, R.id.navigation_spend, R.id.navigation_shop};

    private final MainActivity activity;
    private final ToolbarCoinsView toolbar;

    public Navigation(MainActivity activity, ToolbarCoinsView toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        for (int i = 0; i < BUTTONS.length; ++i) {
            final int index = i;
            activity.findViewById(BUTTONS[i]).setOnClickListener(view -> open(index));
        }
    }

    public void open(int index) {
        // Any index other than 0 or 1 opens the shop, so open(2) and open(7) both give
        // ShopFragment.
        Fragment fragment = index == 0 ? new TargetFragment()
                : index == 1 ? new SpentCoinsSubscribeFragment() : new ShopFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
        toolbar.setHomeEnabled(index == 0);
    }
}
