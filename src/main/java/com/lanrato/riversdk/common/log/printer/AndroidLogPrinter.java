/*
 * Maps LogHelper's level codes onto android.util.Log calls, one logcat entry per call with the
 * given tag.
 */
package com.lanrato.riversdk.common.log.printer;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Println log
 */
public class AndroidLogPrinter {

    public static void print(int type, String tagStr, String msg) {
        switch (type) {
            case LogHelper.I:
                Log.i(tagStr, msg);
                break;
            case LogHelper.D:
                Log.d(tagStr, msg);
                break;
            case LogHelper.W:
                Log.w(tagStr, msg);
                break;
            case LogHelper.E:
                Log.e(tagStr, msg);
                break;
            // Any code other than I, D, W or E, such as XML or a free code passed to net or
            // router, prints at verbose.
            case LogHelper.V:
            default:
                Log.v(tagStr, msg);
                break;
        }
    }
}
