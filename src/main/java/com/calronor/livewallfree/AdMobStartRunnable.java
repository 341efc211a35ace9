/*
 * Runs on a background thread and hands ad loading back to the settings screen's handler by
 * posting an AdMobLoadRunnable.
 */
package com.calronor.livewallfree;

class AdMobStartRunnable implements Runnable {

	final RippleWallSettings settings;

	AdMobStartRunnable(RippleWallSettings rws) {
		settings = rws;
	}

	public void run() {
		settings.handler.post(new AdMobLoadRunnable(this));
	}
}
