/*
 * Static helpers for styling text with an asset font, turning byte counts into readable sizes, and
 * checking whether a package is installed.
 */
package com.selletor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;

import java.text.DecimalFormat;

public class AppUtils {

    /*
    applies the regular font and the given color to the whole text
     */
    public static SpannableString createStyledText(Context mContext, String text, int color) {
        SpannableString spannableString = new SpannableString(text);
        // The span loads the font from the assets fonts folder and caches it, so repeated calls
        // with this name reuse one Typeface.
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(mContext, "p_regular.ttf", color);
        // The span covers the whole text, from 0 to its length; exclusive-exclusive flags mean
        // text later inserted at either edge stays unstyled.
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Convert a file size into human readable format - i.e. "MB", "GB" etc.
     *
     * @param size File size in bytes
     */
    public static String formatFileSize(long size) {
        // Returns a bare "0" with no unit, because log10 of zero or a negative size cannot give a
        // valid unit index.
        if (size <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};

        // Takes the base-1024 exponent, truncated: for 1536, log10 is about 3.186, divided by
        // about 3.010 gives 1.058, so index 1 (kB).
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        // Scales by 1024 to that power and keeps at most one decimal with thousands grouping: 1536
        // becomes "1.5 kB", 1000 becomes "1,000 B".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try {
            // Only used for its exception: getPackageInfo throws NameNotFoundException when no
            // package has this name.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

}
