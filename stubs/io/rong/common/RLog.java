/*
 * Stand-in for the RongCloud IM client library (not served): its logger, written to android.util.Log.
 */
package io.rong.common;

import android.util.Log;

public class RLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
