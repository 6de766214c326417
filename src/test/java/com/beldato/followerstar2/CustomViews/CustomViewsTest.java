/*
 * Draws the custom views into real bitmaps with Robolectric's native graphics and checks their
 * pixels. Animators are driven by advancing the paused main looper. The layout checks inflate
 * target_fragment and read sizes at mdpi, where dp and px are equal. Private animator state is
 * read through reflection, so renaming the angle or animator fields breaks these tests.
 */
package com.beldato.followerstar2.CustomViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldato.followerstar2.R;
import com.dinuscxj.refresh.IRefreshStatus;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The custom views, drawn for real, at mdpi (1 dp = 1 px). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A 100 x 100 view with a 4 px stroke draws its ring at radius 46 around (50, 50). */
    private static Bitmap draw(View view) {
        // Without layout the view has zero size and draws nothing.
        view.layout(0, 0, 100, 100);
        // ARGB_8888 keeps a full alpha channel, which the assertions read to tell drawn pixels
        // from empty ones.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void advance(int millis) {
        // Moves the paused main looper's clock forward, which runs any animation frames that are
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void progressButtonTakesItsAttributesAndShowsLabelOrProgress() {
        View screen = LayoutInflater.from(context).inflate(R.layout.target_fragment, null);
        ProgressButton button = screen.findViewById(R.id.target_follow);
        TextView label = button.findViewById(R.id.progress_button_text);
        ProgressBar bar = button.findViewById(R.id.progress_button_progress);
        // The label and the bar take their text, size, colour and progress size from the
        // ProgressButton's attributes in target_fragment.
        assertEquals("Follow", label.getText().toString());
        assertEquals(18f, label.getTextSize(), 0.01f);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(38, bar.getLayoutParams().width);
        assertEquals(38, bar.getLayoutParams().height);
        // The spinner is tinted white with SRC_IN, so only its shape shows.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                bar.getIndeterminateDrawable().getCurrent().getColorFilter());
        // Progress and label exclude each other: showing one sets the other to GONE.
        button.setShowProgressBar(true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        button.setShowProgressBar(false);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, label.getVisibility());
        // Disabling the button reaches the label and moves its colour away from white.
        button.setEnabled(false);
        assertFalse(label.isEnabled());
        assertNotEquals(Color.WHITE, label.getCurrentTextColor());
    }

    @Test
    public void progressButtonWithoutTextAttributesKeepsItsLabelsOwn() {
        // Built in code with no attributes, the label keeps its own text size and is not set to 0.
        TextView label = new ProgressButton(context).findViewById(R.id.progress_button_text);
        assertNotEquals(0f, label.getTextSize(), 0f);
    }

    @Test
    public void progressBarViewSpinsARingSizedFromItsHeight() throws Exception {
        ProgressBarView view = new ProgressBarView(context);
        Bitmap ring = draw(view);
        // (50, 96) lies on the ring, 46 px from the centre. The centre and (50, 99) stay
        // transparent; (50, 99) is 49 px out, past the stroke's outer edge at 48.
        assertNotEquals(0, Color.alpha(ring.getPixel(50, 96)));
        assertEquals(0, Color.alpha(ring.getPixel(50, 50)));
        assertEquals(0, Color.alpha(ring.getPixel(50, 99)));
        // Robolectric runs an endless animator through to its end at the first frame: a full turn.
        Field angle = ProgressBarView.class.getDeclaredField("angle");
        angle.setAccessible(true);
        advance(1);
        assertEquals(360f, angle.getFloat(view), 0f);
    }

    @Test
    public void progressBarViewSpinsOnlyWhileAttached() throws Exception {
        // The content frame of a real activity, so addView and removeView fire the attach and
        // detach callbacks.
        FrameLayout parent = Robolectric.setupActivity(Activity.class).findViewById(android.R.id.content);
        ProgressBarView view = new ProgressBarView(context);
        Field animator = ProgressBarView.class.getDeclaredField("animator");
        animator.setAccessible(true);
        parent.addView(view);
        parent.removeView(view);
        // Once detached, the animator is stopped, and attaching the view again starts it.
        assertFalse(((ValueAnimator) animator.get(view)).isStarted());
        parent.addView(view);
        assertTrue(((ValueAnimator) animator.get(view)).isStarted());
    }

    @Test
    public void refreshProgressBarFollowsTheRefreshLayout() {
        RefreshProgressBar view = new RefreshProgressBar(context);
        // Driven through IRefreshStatus, the interface the refresh layout calls.
        IRefreshStatus indicator = view;
        // Pulled a quarter: the arc runs from 12 to 3 o'clock over the faint track.
        indicator.pullProgress(30f, 0.25f);
        Bitmap pulled = draw(view);
        // (82, 17) lies about 46 px up and to the right of the centre, on the arc, at full alpha.
        // (17, 82) is at the same distance down and to the left and shows only the track, at alpha
        // 0x4D (77 of 255).
        assertEquals(255, Color.alpha(pulled.getPixel(82, 17)));
        assertEquals(0x4D, Color.alpha(pulled.getPixel(17, 82)));
        // Refreshing: the spinning gradient ring replaces the track.
        indicator.refreshing();
        // The ring pixel below the centre no longer has the track's alpha.
        assertNotEquals(0x4D, Color.alpha(draw(view).getPixel(50, 96)));
        // Refresh complete: the ring shrinks away. Robolectric ends both animators at the first
        // frame, so the spin is started again to draw the shrunken ring.
        indicator.refreshComplete();
        advance(1);
        indicator.refreshing();
        // With the ring shrunk away, the pixel at radius 46 is fully transparent.
        assertEquals(0, Color.alpha(draw(view).getPixel(50, 96)));
        // Reset: back to the empty track.
        indicator.reset();
        Bitmap reset = draw(view);
        // After reset no arc remains, so both the top-right and bottom points show only the
        // track's 0x4D.
        assertEquals(0x4D, Color.alpha(reset.getPixel(82, 17)));
        assertEquals(0x4D, Color.alpha(reset.getPixel(50, 96)));
    }

    @Test
    public void squaredFrameLayoutIsAsTallAsItIsWide() {
        View screen = LayoutInflater.from(context).inflate(R.layout.target_fragment, null);
        // Made visible so that the frame inside it gets measured, since a GONE view is skipped
        // when its parent measures.
        screen.findViewById(R.id.content).setVisibility(View.VISIBLE);
        // 320 x 480 px at mdpi, given as EXACTLY so the layout cannot pick another size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        View frame = (View) screen.findViewById(R.id.target_image).getParent();
        // 288 is the 320 width less the layout's horizontal spacing. The height copies the width,
        // not the 480 px available.
        assertEquals(288, frame.getMeasuredWidth());
        assertEquals(288, frame.getMeasuredHeight());
    }

    @Test
    public void targetButtonBuilderAddsOneButtonPerTier() throws Exception {
        // Two tiers, 10 and 50. Each price is the count times price_multiplier, so 50 x 2 gives
        // 100.
        JSONObject prices = new JSONObject("{\"price_multiplier\": 2, \"spend\": [{\"count\": 10}, {\"count\": 50}]}");
        LinearLayout layout = new LinearLayout(context);
        View existing = new View(context);
        layout.addView(existing);
        int[] bought = {0};
        // Kind 1, and a callback that records the count of the tier clicked.
        new TargetButtonBuilder(layout, prices, 1, count -> bought[0] = count);
        assertEquals(3, layout.getChildCount());
        // Tier buttons go in before existing children, so the existing view ends at index 2, after
        // the two tiers.
        assertSame(existing, layout.getChildAt(2));
        View second = layout.getChildAt(1);
        assertEquals("50", ((TextView) second.findViewById(R.id.buy_target_count)).getText().toString());
        assertEquals("100", ((TextView) second.findViewById(R.id.buy_target_price)).getText().toString());
        second.performClick();
        assertEquals(50, bought[0]);
        // kind 1 shows the followers icon (blue), kind 0 the like icon (red)
        assertEquals(0xFF1E88E5, iconColor(layout.getChildAt(0)));
        LinearLayout likes = new LinearLayout(context);
        new TargetButtonBuilder(likes, prices, 0, count -> { });
        assertEquals(0xFFE53935, iconColor(likes.getChildAt(0)));
    }

    private static int iconColor(View button) {
        ImageView icon = button.findViewById(R.id.buy_target_image);
        // Samples one pixel of the icon bitmap; its colour tells the two icons apart.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24);
    }
}
