/*
 * Checks under Robolectric that inflated layout views, MyButton, MyTextView and the styled title
 * from AppUtils each get their typeface from the expected font asset. Each check reads the font
 * path back through the typeface's shadow and compares it with a path under fonts/.
 */
package com.selletor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.shapeyourapp.diskmemoryinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String fontOf(Typeface typeface) {
        // The asserts rely on this family name being the asset path the typeface was loaded from.
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void viewsTakeTheirFontFromTheAttribute() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);
        assertEquals("fonts/p_regular.ttf", fontOf(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getTypeface()));
        assertEquals("fonts/p_semibold.ttf", fontOf(((TextView) dialog.findViewById(R.id.btnPurchase)).getTypeface()));
        // The test expects a fontFile of "reg" to become fonts/p_reg.ttf, with the value set
        // between a fonts/p_ prefix and a .ttf suffix.
        assertEquals("fonts/p_reg.ttf", fontOf(new MyButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "reg").build()).getTypeface()));
        // With no attributes at all, MyTextView is expected to fall back to the bold font.
        assertEquals("fonts/p_bold.ttf", fontOf(new MyTextView(context, Robolectric.buildAttributeSet().build()).getTypeface()));
    }

    @Test
    public void styledTitleUsesTheRegularFont() {
        Spanned title = AppUtils.createStyledText(context, "Home", Color.RED);
        TextPaint paint = new TextPaint();
        // The span applies its typeface to the paint, which can then be read back; index 0
        // requires the title to carry at least one such span.
        title.getSpans(0, title.length(), CustomTypefaceSpan.class)[0].updateMeasureState(paint);
        assertEquals("fonts/p_regular.ttf", fontOf(paint.getTypeface()));
        // The colour given to createStyledText is expected to reach the same paint.
        assertEquals(Color.RED, paint.getColor());
    }
}
