/*
 * Draws a stroked ring whose color sweeps from a translucent grey to solid grey, and keeps it
 * turning. A ValueAnimator started in the constructor writes 0 to 360 degrees into angle on every
 * frame and invalidates the view, and onDraw rotates the canvas by that angle before drawing.
 * Drawing relies on onSizeChanged having run first, because the paint, radius and center are only
 * created there. Detaching cancels the animator and attaching starts it again.
 */
package com.beldato.followerstar2.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.beldato.followerstar2.R;

/**
 * Ring drawn with a sweep gradient that spins endlessly from construction on, except while it is
 * detached from a window.
 */
public class ProgressBarView extends View {
    private Paint paint;

    /**
     * Radius and center are in pixels and are filled in by onSizeChanged.
     */
    private int radius;
    private int centerX;
    private int centerY;
    private int strokeWidth;
    private int startColor;
    private int endColor;

    private float angle;
    private ValueAnimator animator;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarView, defStyleAttr, 0);
        this.strokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_refreshable_stroke_size);
        this.startColor = getResources().getColor(R.color.grey_5_30_transparent);
        this.endColor = getResources().getColor(R.color.grey_5);
        typedArray.recycle();

        this.startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating to the center first makes the gradient's origin at (0, 0) the ring's center.
        // The -90 turn moves the gradient seam from three o'clock to the top when angle is 0, and
        // angle then spins it from there.
        canvas.translate(centerX, centerY);
        canvas.rotate(-90f + angle);
        canvas.drawCircle(0, 0, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF oval = new RectF();
        // the circle is laid out in a square of the view's height
        oval.set(0 + getPaddingLeft(), 0 + getPaddingTop(), h - getPaddingRight(), h - getPaddingBottom());
        // The stroke is centered on the path, so insetting by the full stroke width keeps the
        // whole ring inside the square. Example: height 100, no padding, stroke 4 gives an oval
        // from 4 to 96, radius 46 and center (50, 50).
        oval.inset(strokeWidth, strokeWidth);
        radius = (int)(Math.min(oval.width(), oval.height()) / 2);
        centerX = (int) oval.centerX();
        centerY = (int) oval.centerY();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient is centered on (0, 0) because onDraw has already translated the canvas to
        // the ring's center.
        SweepGradient sweepGradient = new SweepGradient(0f, 0f, new int[] {
            startColor, endColor
        }, new float[] {
            0f, 1f
        });
        paint.setShader(sweepGradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animator restarts from 0 degrees here, after a detach has cancelled it.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update callbacks, so a detached view is no longer invalidated on
        // every frame.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    private void startAnimation() {
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // With a linear interpolator and infinite repeats, this makes one full turn every 500 ms
        // at a constant speed.
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
