package com.lanrato.riversdk.common.log.printer;

import android.util.Log;

/**
 * Description：打印边框
 */
public class LogBorder {
    /**
     * The two borders have the same length and differ only in their first, corner character.
     */
    private static final String TOP_BORDER = "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";
    private static final String BOTTOM_BORDER = "\u255A\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550";

    /**
     * The top border opens with a corner down and the bottom one with a corner up, both meeting
     * the "\u2551 " edge of the lines between them.
     */
    public static void drawBorder(String tag, boolean top) {
        // Both borders always go out at debug level, so a block drawn between them can share that
        // one level.
        Log.d(tag, top ? TOP_BORDER : BOTTOM_BORDER);
    }
}
