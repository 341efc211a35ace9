/*
 * Handler callback that draws one wallpaper frame; drawFrame reposts it while the wallpaper is
 * visible, which makes the frame loop.
 */
package com.calronor.livewallfree;

class FrameRunnable implements Runnable {
	final RippleWallEngine engine;

	FrameRunnable(RippleWallEngine engine) {
		this.engine = engine;
	}

	public void run() {
		engine.drawFrame();
	}
}
