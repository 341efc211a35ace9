/*
 * Runs the wallpaper by hand as a demonstration, not as an assertion. It loads a picture as the
 * system wallpaper, then drives one engine through create, size, visibility and 40 looper frames
 * with a touch every tenth frame. It saves the last frame as a PNG and then prints the titles of
 * the settings entries. The engine is hidden before the screen is saved and destroyed before the
 * settings activity starts.
 */
package com.calronor.livewallfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.calronor.livewallfree.host.ShadowEngineSurface.ScreenHolder;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the system's part, with Robolectric as the host. It sets the picture
 * -Dwallpaper=FILE as the system wallpaper, runs the ripple wallpaper with touches, writes the
 * screen to target/preview.png and opens the settings screen:
 * mvn -q test -Dtest=WallpaperStart -Dwallpaper=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	@Test
	public void start() throws Exception {
		String file = System.getProperty("wallpaper");
		// Without the property the byte array is empty, so decoding yields null and the exception
		// below reports the missing file.
		byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(Paths.get(file));
		Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (picture == null)
			throw new IllegalArgumentException("no picture in -Dwallpaper=" + file);
		Context app = RuntimeEnvironment.getApplication();
		WallpaperManager.getInstance(app).setBitmap(picture);
		System.out.println("system wallpaper: " + file + ", " + picture.getWidth() + "x"
				+ picture.getHeight());

		RippleWallService service = Robolectric.setupService(RippleWallService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The display metrics give the same size the shadowed holder uses for its screen bitmap,
		// so the engine's surface matches it.
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		int w = screen.widthPixels, h = screen.heightPixels;
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		// Making the engine visible draws the first frame and queues the next on the main looper.
		engine.onVisibilityChanged(true);
		for (int frame = 0; frame < 40; frame++) {
			if (frame % 10 == 0) {
				// The touches fall at frames 0, 10, 20 and 30, at w/5 to 4w/5 across and three
				// quarters down; on a 1080-wide screen x is 216, 432, 648 and 864.
				int x = w * (frame / 10 + 1) / 5, y = h * 3 / 4;
				engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				System.out.println("frame " + frame + ": touch at " + x + "," + y);
			}
			// Each runOneTask call runs one queued frame, which queues the one after it.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Hiding the engine stops further frames, so the saved bitmap is the last one drawn.
		engine.onVisibilityChanged(false);
		// The path is relative to the working directory.
		try (FileOutputStream out = new FileOutputStream("target/preview.png")) {
			((ScreenHolder) holder).screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("40 frames on a " + w + "x" + h + " screen; the last in target/preview.png");
		engine.onDestroy();

		RippleWallSettings settings = Robolectric.buildActivity(RippleWallSettings.class)
				.setup().get();
		PreferenceScreen entries = settings.getPreferenceScreen();
		for (int i = 0; i < entries.getPreferenceCount(); i++)
			System.out.println("settings: " + entries.getPreference(i).getTitle());
	}
}
