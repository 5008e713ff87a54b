/*
 * A text span that sets a given asset font, a colour and subpixel rendering on the paint, both
 * when text is measured and when it is drawn. Fonts load from the assets fonts folder on first use
 * of a name, then come from a static cache that every span instance shares.
 */
package com.selletor.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    /**
     * Keyed by font file name and holding up to 12 typefaces; entries outlive any single span.
     */
    private static android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<>(12);
    private Typeface typeface;
    private int color;
    private Context context;

    public CustomTypefaceSpan(Context c, String typefaceName, int textColor) {
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            // Uses the application context's assets, so the loaded font is not tied to the
            // caller's context.
            typeface = Typeface.createFromAsset(c.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
        this.color = textColor;
        context = c;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setColor(color);
        // ORs in the flag so flags already on the paint are kept.
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or line widths and wrapping will not
        // match the rendered text.
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setColor(color);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }


}
