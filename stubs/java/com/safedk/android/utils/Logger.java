// Stand-in for the com.safedk SDK (not available here): only the members this SDK calls.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
