/*
 * Implements the refresh-status callbacks with two drawings. While rotateAnimator is not running,
 * onDraw draws a faint full track plus an arc of sweepAngle degrees starting at the top. While it
 * runs, onDraw draws a spinning sweep-gradient ring whose radius is multiplied by radiusScale.
 * refreshing starts the spin. refreshComplete runs fadeAnimator, which shrinks radiusScale from 1
 * to 0 over 300 ms while the spin continues. reset cancels both animators and returns to an empty
 * arc at full size. Drawing relies on onSizeChanged having run, since gradientPaint, the radius
 * and bounds are set there.
 */
package com.beldato.followerstar2.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dinuscxj.refresh.IRefreshStatus;
import com.beldato.followerstar2.R;

/**
 * Indicator with two modes. In the first, an arc grows with a 0..1 fraction passed to pullProgress(float,
 * float). In the second, a gradient ring spins and can shrink away.
 */
public class RefreshProgressBar extends View implements IRefreshStatus {
    private Paint gradientPaint;
    private Paint trackPaint;
    private Paint indicatorPaint;

    private int radius;
    private int centerX;
    private int centerY;
    private int strokeWidth;
    private int startColor;
    private int endColor;
    private int trackColor;
    private int indicatorColor;

    private float angle;
    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;
    /**
     * Multiplies the spinning ring's radius. It is 1 at full size and 0 once the shrink has
     * finished.
     */
    private float radiusScale = 1f;
    /**
     * The oval the progress arc is drawn in. The radius and center are also derived from it, so
     * the arc sits on the same circle as the track.
     */
    private RectF bounds = new RectF();
    /**
     * Degrees of progress arc, set from the pull fraction.
     */
    private float sweepAngle = 0f;

    public RefreshProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_refreshable_stroke_size);
        this.startColor = getResources().getColor(R.color.grey_5_30_transparent);
        this.endColor = getResources().getColor(R.color.grey_5);
        this.trackColor = getResources().getColor(R.color.grey_5_30_transparent);
        this.indicatorColor = getResources().getColor(R.color.grey_5);

        initialize();
    }

    public RefreshProgressBar(Context context) {
        this(context, null);
    }

    public RefreshProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mode is decided by the animator's state and not by a flag, so cancelling
        // rotateAnimator in reset is what switches the view back to the arc.
        if(rotateAnimator.isRunning()) {
            canvas.translate(centerX, centerY);
            canvas.rotate(-90f + angle);
            // Once the shrink ends at radiusScale 0, this circle has no radius and nothing but a
            // zero-size stroke is left.
            canvas.drawCircle(0, 0, radius * radiusScale, gradientPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, trackPaint);
            // The arc runs clockwise from the top. Example: a percent of 0.25 gives 90 degrees, a
            // quarter ring from twelve to three o'clock.
            canvas.drawArc(bounds, -90f, sweepAngle, false, indicatorPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the circle is laid out in a square of the view's height
        bounds.set(0 + getPaddingLeft(), 0 + getPaddingTop(), h - getPaddingRight(), h - getPaddingBottom());
        // Insetting by the full stroke keeps the stroke, which is centered on the path, inside the
        // square. Example: height 100, no padding, stroke 4 gives bounds from 4 to 96 and radius
        // 46.
        bounds.inset(strokeWidth, strokeWidth);
        radius = (int)(Math.min(bounds.width(), bounds.height()) / 2);
        centerX = (int) bounds.centerX();
        centerY = (int) bounds.centerY();
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient is centered on (0, 0) because onDraw translates the canvas to the center
        // before drawing the ring.
        SweepGradient sweepGradient = new SweepGradient(0f, 0f, new int[] {
                startColor, endColor
        }, new float[] {
                0f, 1f
        });
        gradientPaint.setShader(sweepGradient);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeWidth(strokeWidth);
    }


    /**
     * The track and indicator paints do not depend on size, so they are built once here, unlike
     * gradientPaint.
     */
    private void initialize() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(strokeWidth);

        rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(500);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Despite its name, this animator changes no alpha. It scales the ring's radius down to
        // nothing, once, in 300 ms.
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setRepeatCount(0);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(300);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    public void reset() {
        // Both animators are cancelled, so onDraw falls back to the arc. The stale angle left
        // behind is ignored in that mode.
        rotateAnimator.cancel();
        fadeAnimator.cancel();
        sweepAngle = 0;
        radiusScale = 1;
        invalidate();
    }

    @Override
    public void refreshing() {
        rotateAnimator.start();
        invalidate();
    }

    @Override
    public void refreshComplete() {
        // Only the shrink starts here. The spin keeps running, so the ring stays at scale 0 until
        // reset is called.
        fadeAnimator.start();
        invalidate();
    }

    @Override
    public void pullProgress(float distance, float percent) {
        // The fraction is not clamped. A percent of 1 or more gives a sweep of at least 360
        // degrees, which draws the full circle.
        this.sweepAngle = 360f * percent;
        invalidate();
    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void releaseToRefresh() {

    }
}
