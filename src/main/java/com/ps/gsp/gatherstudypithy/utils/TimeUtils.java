/*
 * Formats second counts as two-digit clock strings: getMS(125) gives 02:05, and minutes are not
 * capped, so getMS(3725) gives 62:05.
 */
package com.ps.gsp.gatherstudypithy.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * 秒数转 mm:ss
     */
    public static String getMS(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 秒数转 HH:mm:ss
     */
    public static String getHMS(long seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
