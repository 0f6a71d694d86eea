/*
 * Wraps debug logging. The four-argument form logs "log:name=value", for example "load:id=3".
 */
package com.fenvelin.library.util;

import android.util.Log;

public class PRLog {
	public static void d(String tag, String log) {
		Log.d(tag, log);
	}
    public static void d(String tag, String log, String name, String value) {
        d(tag, log + ":" + name + "=" + value);
    }
}
