package com.quick.gamebooster.util;

import android.content.Context;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Byte counts as the screens show them: steps of 1024, number and unit with no space, e.g.
 * 1536 gives "1.5KB". byteUnit true writes KB/MB/GB, false K/M/G. Numbers follow the context's
 * locale.
 */
public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    /**
     * Returns {number, unit}.
     */
    private static String[] split(Context context, long size, boolean byteUnit, String pattern, RoundingMode mode) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat(pattern,
                DecimalFormatSymbols.getInstance(context.getResources().getConfiguration().locale));
        format.setRoundingMode(mode);
        String unitText = UNITS[unit] + (byteUnit && unit > 0 ? "B" : "");
        return new String[]{format.format(value), unitText};
    }

    /**
     * Up to two decimals, e.g. "1.35GB"; zeroText for a size of 0 or less.
     */
    public static String formatFileSize(Context context, long size, boolean byteUnit, String zeroText) {
        if (size <= 0) {
            return zeroText;
        }
        String[] parts = split(context, size, byteUnit, "0.##", RoundingMode.HALF_UP);
        return parts[0] + parts[1];
    }

    public static String formatFileSize(Context context, long size, String zeroText) {
        return formatFileSize(context, size, true, zeroText);
    }

    /**
     * Rounded up to a whole number, e.g. 1.2MB gives "2MB".
     */
    public static String formatSizeByteNoPoint(Context context, long size, boolean byteUnit) {
        String[] parts = split(context, size, byteUnit, "0", RoundingMode.CEILING);
        return parts[0] + parts[1];
    }

    /**
     * The number and the unit apart, so the unit can be coloured.
     */
    public static String[] formatSizeByteByColor(Context context, long size, boolean byteUnit) {
        return split(context, size, byteUnit, "0.##", RoundingMode.HALF_UP);
    }

    /**
     * Rounded up, to a whole number when integer is set and else to one decimal: 3.62GB of
     * memory gives "4GB" or "3.7GB".
     */
    public static String formatSizeByteRoundDataUp(Context context, long size, boolean byteUnit, boolean integer) {
        String[] parts = split(context, size, byteUnit, integer ? "0" : "0.#", RoundingMode.CEILING);
        return parts[0] + parts[1];
    }

    /**
     * A speed in bytes per second, without the "/s" that callers add.
     */
    public static String speedUtil(Context context, long speed) {
        return formatFileSize(context, speed, true, "0B");
    }
}
