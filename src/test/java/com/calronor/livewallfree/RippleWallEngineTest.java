/*
 * Checks the ripple wallpaper engine against a fake system wallpaper whose colours follow each
 * pixel's position. Each test saves preferences, builds an engine from the service, gives it a
 * screen-sized surface and compares the pixels it draws with the source bitmap. The shadowed
 * surface holder keeps each engine's screen as a bitmap. Frames are drawn either directly through
 * drawFrame or by the main looper once the engine is visible.
 */
package com.calronor.livewallfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.calronor.livewallfree.host.ShadowEngineSurface.ScreenHolder;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RippleWallEngineTest {
	private RippleWallService service;
	private Display display;
	private int w, h;
	private Bitmap wallpaper;

	@Before
	public void setUp() throws Exception {
		service = Robolectric.setupService(RippleWallService.class);
		display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		setWallpaper(0);
	}

	/**
	 * Red from x and green from y, in steps that survive RGB 565, which the water's pixels are
	 * drawn through.
	 */
	private static int wallpaper(int x, int y, int blue) {
		// Each channel is a 5- or 6-bit value with its top bits copied into the low ones, so it
		// survives RGB 565; for example x=10 gives red 80|2=82, and y=100 gives 36, so green is
		// 144|2=146.
		return Color.rgb((x % 32) << 3 | (x % 32) >> 2, (y % 64) << 2 | (y % 64) >> 4, blue);
	}

	private void setWallpaper(int blue) throws Exception {
		wallpaper = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				wallpaper.setPixel(x, y, wallpaper(x, y, blue));
		WallpaperManager.getInstance(service).setBitmap(wallpaper);
	}

	private void setPrefs(String level, boolean reflection) {
		service.getSharedPreferences("com.calronor.livewallfree", Context.MODE_PRIVATE)
				.edit().putString(service.getString(R.string.settings_preference_key), level)
				.putBoolean(service.getString(R.string.option_preference_key), reflection)
				.commit();
	}

	private RippleWallEngine start(String level, boolean reflection) {
		setPrefs(level, reflection);
		// Each call builds a fresh engine, so tests that start two engines compare them side by
		// side.
		RippleWallEngine engine = (RippleWallEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// onSurfaceChanged is what sizes the drawing to w by h.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, w, h);
		return engine;
	}

	/**
	 * The screen is the bitmap the engine drew into through its own surface holder, not a copy.
	 */
	private static Bitmap screen(RippleWallEngine engine) {
		return ((ScreenHolder) engine.getSurfaceHolder()).screen;
	}

	private static int pixel(RippleWallEngine engine, int x, int y) {
		engine.drawFrame();
		return screen(engine).getPixel(x, y);
	}

	/** Whether a new frame shows the wallpaper's rows 41..h-5 unrippled (reflection off). */
	private boolean still(RippleWallEngine engine) {
		engine.drawFrame();
		// The region is h-45 rows starting at row 41, so it ends at row h-5.
		int[] shown = new int[w * (h - 45)], expected = new int[w * (h - 45)];
		screen(engine).getPixels(shown, 0, w, 0, 41, w, h - 45);
		wallpaper.getPixels(expected, 0, w, 0, 41, w, h - 45);
		return Arrays.equals(shown, expected);
	}

	@Test
	public void eachEngineDrawsTheWallpaperOnItsOwn() {
		RippleWallEngine preview = start("0", false);
		// This engine gets no onCreate call, only a surface size, and it must still draw the
		// wallpaper.
		RippleWallEngine live = (RippleWallEngine) service.onCreateEngine();
		live.onSurfaceChanged(live.getSurfaceHolder(), 0, w, h);
		assertNotSame(preview, live);
		assertEquals(wallpaper(10, 100, 0), pixel(preview, 10, 100));
		assertEquals(wallpaper(10, 100, 0), pixel(live, 10, 100));
		// Each engine has its own holder and therefore its own screen bitmap.
		assertNotSame(screen(preview), screen(live));
	}

	@Test
	public void preferenceChangeRecapturesTheWallpaper() throws Exception {
		RippleWallEngine engine = start("0", false);
		assertEquals(wallpaper(10, 100, 0), pixel(engine, 10, 100));
		setWallpaper(255);
		// A new system wallpaper alone changes nothing; the engine keeps its earlier capture until
		// a preference changes.
		assertEquals(wallpaper(10, 100, 0), pixel(engine, 10, 100));
		setPrefs("0", true);
		assertEquals(wallpaper(10, 100, 255), pixel(engine, 10, 100));
		// A destroyed engine no longer answers preference changes.
		engine.onDestroy();
		setPrefs("0", false);
		// After onDestroy, the drawn pixel must differ from the blue wallpaper.
		assertNotEquals(wallpaper(10, 100, 255), pixel(engine, 10, 100));
	}

	@Test
	public void framesRunWhileVisibleAndTheFirstThreeAreClearedBlack() {
		RippleWallEngine engine = start("0", true);
		Looper looper = Looper.getMainLooper();
		// Draws the first frame; the looper runs the next ones.
		engine.onVisibilityChanged(true);
		for (int frame = 0; frame < 5; frame++) {
			// Row 0 lies above the wallpaper; white shows a frame that did not clear it.
			screen(engine).eraseColor(Color.WHITE);
			assertFalse(shadowOf(looper).isIdle());
			shadowOf(looper).runOneTask();
			// onVisibilityChanged drew the first frame, so looper frames 0 and 1 are the second
			// and third frames and must clear row 0 to black; later frames leave the white.
			assertEquals(frame < 2 ? Color.BLACK : Color.WHITE, screen(engine).getPixel(0, 0));
		}
		engine.onVisibilityChanged(false);
		// Hiding the engine must remove the pending frame, and so must losing the surface while it
		// is visible.
		assertTrue(shadowOf(looper).isIdle());
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertTrue(shadowOf(looper).isIdle());
	}

	@Test
	public void aTouchRipplesTheReflectionWhereTheFingerIs() {
		// Both engines use level 0, so they drop no ripples on their own and any difference
		// between them comes from the touch.
		RippleWallEngine touched = start("0", true), untouched = start("0", true);
		// Screen row h/2 + 140 shows the reflection's row 100.
		int x = w / 2, y = h / 2 + 140;
		touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 4; i++) {
			touched.drawFrame();
			untouched.drawFrame();
		}
		int near = 0, far = 0;
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				if (screen(touched).getPixel(i, j) != screen(untouched).getPixel(i, j)) {
					// A changed pixel counts as near when it lies within 25 pixels of the touch on
					// both axes; every other changed pixel fails the test.
					if (Math.abs(i - x) <= 25 && Math.abs(j - y) <= 25)
						near++;
					else
						far++;
				}
		assertTrue(near > 0);
		assertEquals(0, far);
	}

	@Test
	public void rippleLevelsAboveZeroDropWithoutTouch() throws Exception {
		RippleWallEngine calm = start("0", false);
		// Level 0 must leave 50 frames in a row unrippled.
		for (int i = 0; i < 50; i++)
			assertTrue(still(calm));
		RippleWallEngine rain = start("3", false);
		int frames = 0;
		// Level 3 must change the picture within 400 frames.
		while (still(rain) && frames < 400)
			frames++;
		assertTrue(frames < 400);
	}

	@Test
	public void reflectionShowsTheUpperPartAboveItsFlippedImage() {
		RippleWallEngine engine = start("0", true);
		// With reflection on, the upper part still shows the wallpaper unchanged at its own
		// position.
		assertEquals(wallpaper(7, 100, 0), pixel(engine, 7, 100));
		assertEquals(Color.BLACK, pixel(engine, 7, 20));
		// Reflection row 10 is wallpaper row h/2 + 69, shown squashed at screen row h/2 + 86.
		assertEquals(wallpaper(7, h / 2 + 69, 0), pixel(engine, 7, h / 2 + 86));
		setPrefs("0", false);
		// With reflection off, the same screen row shows the wallpaper's own row again.
		assertEquals(wallpaper(7, h / 2 + 86, 0), pixel(engine, 7, h / 2 + 86));
	}

	@Test
	public void sidewaysDisplayCapturesTheWallpaperTurned() {
		// Rotating the display before the engine starts makes the capture turn sideways.
		shadowOf(display).setRotation(Surface.ROTATION_90);
		RippleWallEngine engine = start("0", false);
		for (int b = 41; b < 200; b += 37)
			for (int a = 0; a < 200; a += 37)
				assertEquals(a + "," + b, wallpaper(w - 1 - b, a, 0), pixel(engine, a, b));
	}

	@Test
	public void withoutSystemWallpaperTheEffectStays() throws Exception {
		RippleWallEngine engine = start("0", false);
		// Removing the system wallpaper makes the next recapture find nothing.
		WallpaperManager.getInstance(service).setBitmap(null);
		setPrefs("0", true);
		// The earlier capture, drawn without reflection, must stay on screen.
		assertEquals(wallpaper(7, h / 2 + 86, 0), pixel(engine, 7, h / 2 + 86));
	}
}
