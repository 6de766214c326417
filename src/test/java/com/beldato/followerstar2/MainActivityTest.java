/*
 * Starts MainActivity with no server reachable and walks the navigation. The follow screen opens
 * on start without the up arrow. The spend and shop buttons open their screens with the up arrow.
 * Both up and the follow button return home.
 */
package com.beldato.followerstar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.beldato.followerstar2.billing.ShopFragment;
import com.beldato.followerstar2.spentcoins.SpentCoinsSubscribeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, the toolbar and the navigation, with no server reachable. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRunner {
    private void assertScreen(Class<?> screen, boolean upArrow) {
        assertEquals(screen, screen().getClass());
        int options = activity.getSupportActionBar().getDisplayOptions();
        // The up arrow is read from the DISPLAY_HOME_AS_UP bit of the action bar's display
        // options.
        assertEquals(upArrow, (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void startsOnTheFollowScreenAndEachEntryOpensItsScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // With no server reply, the coin count stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarMainCoinsCount).getVisibility());
        assertScreen(TargetFragment.class, false);
        activity.findViewById(R.id.navigation_spend).performClick();
        assertScreen(SpentCoinsSubscribeFragment.class, true);
        activity.findViewById(R.id.navigation_shop).performClick();
        assertScreen(ShopFragment.class, true);
        // onSupportNavigateUp reports the event as handled and reopens home from the shop.
        assertTrue(activity.onSupportNavigateUp());
        assertScreen(TargetFragment.class, false);
        activity.findViewById(R.id.navigation_shop).performClick();
        activity.findViewById(R.id.navigation_follow).performClick();
        assertScreen(TargetFragment.class, false);
    }
}
