package com.calronor.livewallfree;

import android.util.Log;

/**
 * Log output for the wallpaper and its settings, under the tag "RippleWall" where none is given.
 */
class DebugLog {
	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void d(String msg) {
		d("RippleWall", msg);
	}

	static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
