/*
 * Writes info logs under tag "wsy" only in debug builds, skipping null messages.
 */
package org.selrivo;

import android.util.Log;

import com.elvorio.wsy.BuildConfig;

public class DebugLog {
	private static final String TAG = "wsy";

	public static void i(String msg) {
		if (BuildConfig.DEBUG && msg != null) {
			Log.i(TAG, msg);
		}
	}
}
