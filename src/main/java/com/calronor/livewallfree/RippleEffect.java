/*
 * Turns a captured wallpaper bitmap into an animated water surface that a WaterHandle simulates
 * and draw paints each frame. In reflection mode (mode > 0), init keeps the top half as a still
 * picture and builds a flipped, fading copy whose ripples are drawn squashed to 0.6 height below
 * it. In mode 0, ripples cover nearly the whole bitmap. Touches always feed the simulation, and
 * levels 1 to 3 also add random drops. Nothing draws until init has run, and destroy frees the
 * handle and both bitmaps.
 */
package com.calronor.livewallfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.Random;

public class RippleEffect {

	static Random random;

	static final void seedRandom(final long l) {
		if (random == null) {
			random = new Random(l);
		} else
			random.setSeed(l);
	}

	/**
	 * Returns a + |nextInt()| % (b - a), a value from a up to but not including b, or b itself
	 * when a equals b; init seeds random, which must happen before this is called. Example: (20,
	 * 80) gives 20 to 79.
	 */
	static int randomInRange(int a, int b) {
		if (b != a) {
			int v = random.nextInt();
			v = v < 0 ? (v * -1) : v;
			v %= b - a;
			b = a + v;
		}
		return b;
	}

	private int reflectionHeight;

	private WaterHandle waterHandle = null;

	private int rippleLevel = 0;

	private Bitmap upperBitmap = null;

	private Bitmap reflectionBitmap = null;

	private int mode = 1;

	private Matrix matrix = null;

	private int levelIndex = 0;

	private int viewWidth = 0;

	private int viewHeight = 0;

	private int dropCounter;

	private int dropLimit;

	/**
	 * Per-level bounds on how many frames pass between random drop bursts, indexed by levelIndex,
	 * so levels must be 0 to 3; draw skips drops at level 0, so entry 0 is never read.
	 */
	private int[] minCounts = { 0, 20, 20, 10 };

	private int[] maxCounts = { 0, 80, 60, 40 };

	RippleEffect() {
	}

	private void tickDrops() {
		dropCounter++;
		// Fires every dropLimit + 1 calls, spawns 0 to 3 * levelIndex - 1 drops, then picks a new
		// wait; at level 3 that is up to 8 drops every 11 to 40 frames.
		if (dropCounter > dropLimit) {
			int dropCount = randomInRange(0, 3 * levelIndex);
			for (int i = 0; i < dropCount; i++) {
				int x = randomInRange(0, viewWidth);
				int y = (mode > 0) ? randomInRange( (reflectionHeight + 40), viewHeight)
						: randomInRange(0, viewHeight);
				addDrop(x, y);
			}
			dropCounter = 0;
			dropLimit = randomInRange(minCounts[levelIndex],
					maxCounts[levelIndex]);
		}
	}

	private void addDrop(int x, int y) {
		if (waterHandle != null) {
			if (mode > 0) {
				// Maps a screen row into the reflection bitmap by removing the reflection's top
				// offset and undoing the 0.6 squash. With viewHeight 800, reflectionHeight is 440,
				// so screen row 540 becomes (540 - 480) / 0.6 = 100.
				y = (int) ((y - (reflectionHeight + 40)) / 0.6f);
			}
			waterHandle.addTouch(rippleLevel, x, y);
		}
	}

	/**
	 * Keeps rows 40 up to 40 + height / 2 + 40 at full width; the bitmap must be at least 160
	 * pixels tall or createBitmap throws.
	 */
	public Bitmap cropUpperPart(Bitmap bitmap) {
		return Bitmap.createBitmap(bitmap, 0, 40, bitmap.getWidth(),
				bitmap.getHeight() / 2 + 40);
	}

	public void destroy() {
		DebugLog.d("RippleEffect", "destroy");
		if (waterHandle != null) {
			waterHandle.release();
			waterHandle = null;
		}
		if (upperBitmap != null) {
			upperBitmap.recycle();
			upperBitmap = null;
		}
		if (reflectionBitmap != null) {
			reflectionBitmap.recycle();
			reflectionBitmap = null;
		}
		if (matrix != null) {
			matrix = null;
		}
		System.gc();
	}

	public void setOption(int option) {
		DebugLog.d("setOption:" + option);
		mode = option;
	}

	public void addTouchRipple(int x, int y) {
		addDrop(x, y);
	}

	public void init(int rl, Bitmap bitmap) {
		if (bitmap == null) {
			DebugLog.e("RippleEffect", "Init error bitmap is null.");
			return;
		}

		synchronized (this) {
			destroy();

			viewWidth = bitmap.getWidth();
			viewHeight = bitmap.getHeight();
			DebugLog.d("RippleEffect init", "rippleLevel:" + rippleLevel + " sw:"
					+ viewWidth + " sh:" + viewHeight);

			waterHandle = new WaterHandle();
			// mode is read here, so setOption must run before init. The matrix places the squashed
			// reflection at viewHeight / 2 + 80, directly below the upper part drawn at row 40
			// with height viewHeight / 2 + 40.
			if (mode > 0) {
				matrix = new Matrix();
				matrix.setTranslate(0.0f, (viewHeight / 2) + 40 + 40);
				matrix.preScale(1.0f, 0.6f);

				upperBitmap = cropUpperPart(bitmap);
				if (upperBitmap == null) {
					DebugLog.e("RippleEffect", "Error createUpperBitmap");
					return;
				}

				// In this mode the caller's bitmap is recycled and cannot be drawn afterwards;
				// mode 0 leaves it alone because setup copies its pixels.
				bitmap.recycle();
				System.gc();

				reflectionBitmap = createReflection(upperBitmap);
				waterHandle.setup(reflectionBitmap, 0, 0, viewWidth,
						viewHeight / 2);
				reflectionHeight = upperBitmap.getHeight();
			} else {
				// Without a reflection the water covers rows 41 to viewHeight - 5, and draw paints
				// it at that same origin on screen.
				waterHandle.setup(bitmap, 0, 41, viewWidth, viewHeight - 45);
			}
			rippleLevel = rl;
			levelIndex = rl;
			seedRandom(System.currentTimeMillis());
		}
	}

	public void draw(Canvas canvas) {
		if (waterHandle != null) {
			// Create drops randomly.
			if (levelIndex > 0) {
				tickDrops();
			}
			waterHandle.update();

			int[] pixels = waterHandle.getPixels();
			if (pixels == null)
				return;
			int width = waterHandle.getWidth();
			int height = waterHandle.getHeight();
			if (mode > 0) {
				if (upperBitmap == null || reflectionBitmap == null)
					return;
				// Writes the refracted pixels back into the top rows of the reflection, then draws
				// the still upper part and the squashed reflection below it.
				reflectionBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				canvas.drawBitmap(upperBitmap, 0, 40, null);
				canvas.drawBitmap(reflectionBitmap, matrix, null);
			} else {
				canvas.drawBitmap(pixels, 0, width, waterHandle.getOriginX(),
						waterHandle.getOriginY(), width, height, false, null);
			}
		}
	}

	public Bitmap createReflection(Bitmap bitmap) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);

		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, false);

		Canvas canvas = new Canvas(reflectionImage);
		canvas.drawBitmap(reflectionImage, 0, 0, null);

		// Rows above 50 stay fully opaque; only rows 50 to the bottom fade.
		Paint paint = new Paint();
		// Fades the reflection from opaque to transparent
		LinearGradient shader = new LinearGradient(0, 50,
				0,
				height,
				0xffffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, 50, width, height, paint);

		return reflectionImage;
	}

}
