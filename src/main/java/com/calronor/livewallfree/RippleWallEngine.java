/*
 * Renders the ripple wallpaper. Whenever the surface, the desired size or a stored preference
 * changes, it captures the current system wallpaper, reads the ripple level and the reflection
 * option, and rebuilds the RippleEffect from them. drawFrame draws one frame and, while the
 * wallpaper is visible, reposts itself on the service handler with no delay, so frames run back to
 * back on that handler's thread. Hiding the wallpaper or destroying the surface stops the loop by
 * removing the pending callback. Touch downs and moves add ripples.
 */
package com.calronor.livewallfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

class RippleWallEngine extends WallpaperService.Engine implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	final RippleWallService service;

	private boolean visible;

	private final Runnable redrawRunnable = new FrameRunnable(this);

	private Paint paint = new Paint();

	private Canvas canvas = null;

	private Bitmap wallpaperBitmap = null;

	private RippleEffect effect = new RippleEffect();

	private SharedPreferences prefs;

	private int clearFrames;

	public RippleWallEngine(RippleWallService service) {
		service.super();
		this.service = service;

		prefs = service.getSharedPreferences("com.calronor.livewallfree",
				Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Returns the top-left part of the system wallpaper, no larger than the display, rotated 270
	 * degrees when the display is turned. It keeps the result in wallpaperBitmap so
	 * recycleWallpaper can free it, and returns null when no wallpaper bitmap is available.
	 */
	private Bitmap captureWallpaper(Resources res, int width, int height,
			int offset, int rotation) {

		BitmapDrawable wallpaperDrawable = (BitmapDrawable) service
				.getWallpaper();
		if (wallpaperDrawable == null)
			return null;

		Bitmap wallpaper = wallpaperDrawable.getBitmap();

		if (wallpaper == null)
			return null;
		int bw = wallpaper.getWidth();
		int bh = wallpaper.getHeight();
		DebugLog.d("RippleWall", "getCaptureWallpaper bw:" + bw + " bh:" + bh);

		DebugLog.d("RippleWall", "getCaptureWallpaper rotation:" + rotation);

		Matrix matrix = new Matrix();
		matrix.reset();
		// Rotations 1 and 3 are the quarter turns. A display that reports 1280 x 720 while turned
		// crops to at most 720 x 1280, which the rotation then turns into 1280 x 720.
		switch (rotation) {
		case 1:
		case 3:
			matrix.postRotate(270);
			// the display's width and height are swapped when rotated
			int swap = width;
			width = height;
			height = swap;
			break;
		case 0:
		case 2:
			break;
		}
		bw = bw <= width ? bw : width;
		bh = bh <= height ? bh : height;
		wallpaperBitmap = Bitmap.createBitmap(wallpaper, 0, 0, bw, bh, matrix,
				false);
		return wallpaperBitmap;
	}

	/**
	 * Synchronized on the engine; the canvas is posted in the finally block even when drawing
	 * throws.
	 */
	final synchronized void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();
		if (holder != null) {
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// After each rebuild the next three frames are painted black before the effect
					// draws, covering what the previous layout left behind.
					if (clearFrames > 0) {
						paint.setColor(Color.BLACK);
						canvas.drawPaint(paint);
						clearFrames--;
					}
					effect.draw(canvas); // Re-draw RippleEffect
				}
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {

					}
				}
			}
		}
		// Removing first keeps at most one frame pending from this path, even though
		// onOffsetsChanged, onVisibilityChanged and onDesiredSizeChanged also call drawFrame.
		service.handler.removeCallbacks(redrawRunnable);
		if (visible) {
			service.handler.postDelayed(redrawRunnable, 0);
		}
	}

	private void recycleWallpaper() {
		if (wallpaperBitmap != null) {
			wallpaperBitmap.recycle();
			wallpaperBitmap = null;
			System.gc();
		}
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
	}

	@Override
	public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
		DebugLog.d("RippleWall", "onDesiredSizeChanged:desiredWidth=" + desiredWidth
				+ ", desiredHeight=" + desiredHeight);
		onSharedPreferenceChanged(prefs, null);
		drawFrame();
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		effect.destroy();
		service.handler.removeCallbacks(redrawRunnable);
		super.onDestroy();
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep,
			float yStep, int xPixels, int yPixels) {
		drawFrame();
	}

	/**
	 * The key is ignored: any change, and each call with a null key from the surface and size
	 * callbacks, rebuilds the effect from scratch. Nothing changes if no wallpaper bitmap could be
	 * captured.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		DebugLog.d("RippleWall", "onSharedPreferenceChanged 1");
		Resources res = service.getResources();
		WindowManager wm = (WindowManager) service
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Bitmap b = captureWallpaper(res, display.getWidth(),
				display.getHeight(), 0, display.getOrientation());
		if (b != null && !b.isRecycled()) {

			String v = res.getString(R.string.settings_preference_key);
			// The level is stored as a string with a default of "0" (no random drops); a value
			// that is not a number makes parseInt throw NumberFormatException.
			int rippleLevel = Integer.parseInt(prefs.getString(v, "0"));

			v = res.getString(R.string.option_preference_key);
			// The option defaults to on, which selects reflection mode; it is set before init
			// because init reads it.
			if (prefs.getBoolean(v, true)) {
				effect.setOption(1);
				clearFrames = 3;
			} else {
				effect.setOption(0);
				clearFrames = 3;
			}

			effect.init(rippleLevel, b);
			// Freed after init, which has either copied its pixels into the water handle or
			// recycled the bitmap itself.
			recycleWallpaper();
			System.gc();
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
		super.onSurfaceChanged(surfaceHolder, format, width, height);
		DebugLog.d("RippleWall", "onSurfaceChanged");
		onSharedPreferenceChanged(prefs, null);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		DebugLog.d("RippleWall", "onSurfaceDestroyed");
		visible = false;
		service.handler.removeCallbacks(redrawRunnable);
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int action = event.getAction();
		// These events arrive only because onCreate enables touch events; the coordinates go to
		// the effect unchanged, and the effect maps them onto the water area.
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			effect.addTouchRipple((int) event.getX(), (int) event.getY());
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		if (visible) {
			drawFrame();
		} else {
			service.handler.removeCallbacks(redrawRunnable);
		}
	}
}
