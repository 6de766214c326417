/*
 * Frame layout measured as a square whose side comes from the width constraint the parent gives.
 */
package com.beldato.followerstar2.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquaredFrameLayout extends FrameLayout {
    public SquaredFrameLayout(Context context) {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists from API 21 on, hence the annotation.
     */
    @TargetApi(21)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as both specs makes the height equal the width. Example: an exact
        // width of 300 gives 300 by 300, and the parent's height constraint is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
