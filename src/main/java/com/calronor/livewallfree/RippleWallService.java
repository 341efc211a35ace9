/*
 * Wallpaper service that creates one RippleWallEngine per onCreateEngine call and owns the Handler
 * those engines post their frame loop to.
 */
package com.calronor.livewallfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class RippleWallService extends WallpaperService {
	private static final BitmapFactory.Options bitmapOptions;

	static {
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inScaled = false;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Created with the service on the main thread, so posted frames run on the main looper.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		Engine engine = new RippleWallEngine(this);
		System.gc();
		return engine;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
