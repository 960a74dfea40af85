/*
 * Sends the token library's log lines to Android logcat under the tag "Token", mapping info, debug
 * and error to the matching Log levels.
 */
package com.tordafen.token.android.utils;

import android.util.Log;

import com.tordafen.token.tools.Logger;

public class AndroidLogger implements Logger {

	private static final String TAG = "Token";

	@Override
	public void info(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	public void debug(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public void error(String msg) {
		Log.e(TAG, msg);
	}
}
