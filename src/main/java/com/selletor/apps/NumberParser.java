/*
 * Parses loosely formatted integers: it trims, strips commas and cuts the text at the first dot,
 * and returns the default for null, empty, unparsable or out-of-range input. For example, "
 * 1,234.9" gives 1234, and "3000000000" read as an int gives the default.
 */
package com.selletor.apps;

public final class NumberParser
{
    public static int parseInt(String text)
    {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue)
    {
        long value = parseLong(text, defaultValue);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? defaultValue : (int)value;
    }

    public static long parseLong(String text, long defaultValue)
    {
        if(text == null || text.equals("")) return defaultValue;
        try
        {
            String cleaned = text.trim().replaceAll(",", "");
            int i = cleaned.indexOf(".");

            // drop any fractional part
            if(i > 0)
            {
                cleaned = cleaned.substring( 0, i );
            }

            long value = Long.parseLong(cleaned);
            return value;
        }
        catch(Exception e) {}
        return defaultValue;
    }
}
