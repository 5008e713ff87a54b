/*
 * A Button whose font is chosen from layout attributes. The constructor reads one integer from the
 * Font styleable, then applyFont maps it to one of four asset fonts.
 */
package com.selletor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

    private int fontStyle;

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads index 0 of the Font styleable; when the attribute is absent the default 0 selects
        // the bold font.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, app.res.R.styleable.Font, 0, 0);
        try {
            fontStyle = a.getInteger(0, 0);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading throws.
            a.recycle();
        }
        applyFont();
    }


    /**
     * Creates a fresh Typeface from assets on every call, with no caching.
     */
    public void applyFont() {
        Typeface typeface = null;
        // Only values 0 to 3 match a case; any other value leaves typeface null, and that null is
        // what setTypeface receives.
        switch (fontStyle) {
            case 0:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/p_bold.ttf");
                break;

            case 1:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/p_reg.ttf");
                break;

            case 2:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/p_regular.ttf");
                break;

            case 3:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/p_semibold.ttf");
                break;

        }
        setTypeface(typeface);
    }

}
