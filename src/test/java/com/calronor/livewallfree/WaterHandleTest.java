/*
 * Runs the same ripple sequence through two water handles on a 64 by 48 gradient and requires
 * identical pixels. One handle is built normally; the other is built while os.arch reports x86_64.
 * The sequence is two touches followed by 12 updates.
 */
package com.calronor.livewallfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterHandleTest {
	private static int[] ripple(WaterHandle water, Bitmap source) {
		water.setup(source, 0, 0, 64, 48);
		water.addTouch(0, 20, 30);
		water.addTouch(2, 45, 12);
		for (int i = 0; i < 12; i++)
			water.update();
		return water.getPixels();
	}

	@Test
	public void nativeStepMatchesTheJavaStep() {
		Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				source.setPixel(x, y, 0xff000000 | x << 18 | y << 10);
		String arch = System.getProperty("os.arch");
		WaterHandle java = new WaterHandle(), nativeWater;
		System.setProperty("os.arch", "x86_64");
		try {
			nativeWater = new WaterHandle();
		} finally {
			// The finally block restores the property even if construction throws, so code after
			// this test sees the real value.
			System.setProperty("os.arch", arch);
		}
		int[] expected = ripple(java, source);
		int[] unrippled = new int[64 * 48];
		source.getPixels(unrippled, 0, 64, 0, 0, 64, 48);
		// The ripple must actually change the picture, so the match below cannot pass trivially.
		assertFalse(Arrays.equals(unrippled, expected));
		assertArrayEquals(expected, ripple(nativeWater, source));
	}
}
