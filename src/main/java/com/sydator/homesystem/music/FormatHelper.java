package com.sydator.homesystem.music;

/**
 * 时间与标题格式化
 */
public class FormatHelper {


    /**
     * Milliseconds are cut to whole seconds before splitting, e.g. 125999 gives 125 s, then 2 min
     * 5 s, "02:05"; minutes do not wrap at 60.
     */
    public static String formatDuration(int duration) {
        String minute;
        String seconde;
        int min = (duration / 1000) / 60;
        int sec = (duration / 1000) % 60;
        if (min < 10) {
            minute = "0" + min;
        } else {
            minute = min + "";
        }
        if (sec < 10) {
            seconde = "0" + sec;
        } else {
            seconde = sec + "";
        }
        return minute + ":" + seconde;
    }

    /**
     * Only cut text gets "...": "Hello World" with length 5 becomes "Hello...".
     */
    public static String formatTitle(String content, int length) {
        String title = (content.length() < length) ? content : content.substring(0, length);
        if (length < content.length())
            title += "...";
        return title;
    }
}
