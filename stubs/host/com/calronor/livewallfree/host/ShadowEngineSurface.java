/*
 * Stand-in for the device's screen: each wallpaper engine draws into a screen-sized bitmap,
 * which the holder's screen field keeps.
 */
package com.calronor.livewallfree.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@Implements(WallpaperService.Engine.class)
public class ShadowEngineSurface {
	private final ScreenHolder holder = new ScreenHolder();

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	public static class ScreenHolder extends FakeSurfaceHolder {
		public Bitmap screen;

		/**
		 * Never gives null here, unlike a device SurfaceHolder, which returns null when no valid
		 * surface exists.
		 */
		@Override
		public Canvas lockCanvas() {
			if (screen == null) {
				DisplayMetrics m = RuntimeEnvironment.getApplication().getResources()
						.getDisplayMetrics();
				screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels,
						Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}
	}
}
