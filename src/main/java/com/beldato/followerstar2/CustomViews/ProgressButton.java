/*
 * Frame that inflates a layout holding a spinner and a text label, styles both from XML
 * attributes, and shows either the spinner or the label. The constructor reads five attributes,
 * one from the app's namespace and four from the framework, and applies each one to the child it
 * concerns.
 */
package com.beldato.followerstar2.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldato.followerstar2.R;

import java.util.Arrays;

public class ProgressButton extends FrameLayout {
    private ProgressBar progressBar;
    private TextView label;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.progress_button, this);
        this.progressBar = findViewById(R.id.progress_button_progress);
        this.label = findViewById(R.id.progress_button_text);

        int [] attributes = {
                R.attr.progressBarTint,
                android.R.attr.layout_height,
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.text
        };
        // obtainStyledAttributes expects the attribute ids in ascending order
        Arrays.sort(attributes);
        // After sorting, index i in the TypedArray matches attributes[i], which is why the switch
        // goes by attributes[i] and not by position in the initializer.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, attributes);
        for (int i = 0; i < attributes.length; ++i){
            switch (attributes[i]){
                case (R.attr.progressBarTint):
                    // The tint defaults to blue when it is absent. SRC_IN recolors the opaque
                    // pixels of the indeterminate drawable with the tint.
                    int progressBarTint = typedArray.getColor(i, Color.BLUE);
                    progressBar.getIndeterminateDrawable()
                            .setColorFilter(progressBarTint, PorterDuff.Mode.SRC_IN);
                    break;
                case (android.R.attr.layout_height):
                    ViewGroup.LayoutParams layoutParams = progressBar
                            .getLayoutParams();
                    // The spinner becomes a square at 80% of the button's height, truncated.
                    // Example: a layout_height of 50 px gives 40 by 40. With no value, the default
                    // of 1 truncates to 0.
                    layoutParams.width = layoutParams.height = (int)(typedArray
                        .getDimensionPixelSize(i, 1) * 0.8);
                    progressBar.setLayoutParams(layoutParams);
                    break;
                case (android.R.attr.textSize):
                    // Pixel units are used so the already resolved dimension is not scaled again.
                    // The default keeps the label's current size.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray
                        .getDimensionPixelSize(i, (int) label.getTextSize()));
                    break;
                case (android.R.attr.textColor):
                    // When no color is given, the label keeps its existing color list.
                    label.setTextColor(typedArray.hasValue(i) ? typedArray
                        .getColorStateList(i) : label.getTextColors());
                    break;
                case (android.R.attr.text):
                    String text = typedArray.getString(i);
                    label.setText(text);
                    break;
            }
        }
        typedArray.recycle();
    }

    public void setShowProgressBar(boolean showProgress) {
        // Exactly one of the spinner and the label is visible at any time.
        this.progressBar.setVisibility(showProgress ? VISIBLE : GONE);
        this.label.setVisibility(!showProgress ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The label follows the enabled state so its color state list can show the disabled look.
        label.setEnabled(enabled);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
