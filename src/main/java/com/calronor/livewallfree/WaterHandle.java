/*
 * Simulates water over a rectangle of a bitmap using two height maps. setup copies the rectangle's
 * pixels into sourcePixels and allocates zeroed output pixels and padded height maps. addTouch
 * raises a circular bump in heightMapA. Each update runs one step, natively or in Java, that
 * advances the heights and fills pixels with source pixels displaced by them, then swaps the maps'
 * roles.
 */
package com.calronor.livewallfree;

import android.graphics.Bitmap;

import java.util.Locale;

public class WaterHandle {
	public native int rippleUpdateJNI(int[] pixels, short[] b1, short[] b2,
			int[] sourcePixels, int sw, int sh, int s, int ripplePower);

	private int originX;

	private int originY;

	private int width;

	private int height;

	private int stride;

	private int[] pixels;

	private int[] sourcePixels;

	private short[] heightMapA;

	private short[] heightMapB;

	private boolean swapBuffers;

	private boolean useNative = false;

	private int ripplePower = 1;

	/**
	 * Indexed by touch strength 0 to 2: the drop radius in cells and the neighbour spacing the
	 * simulation uses.
	 */
	private static int[] RADII = { 20, 30, 40 };

	private static int[] STRENGTHS = { 1, 2, 4 };

	public WaterHandle() {
		// Uses the native step on ARM, x86 or MIPS and the Java step otherwise; loadLibrary throws
		// UnsatisfiedLinkError if the library is missing.
		String arch = System.getProperty("os.arch").toUpperCase(Locale.US);
		if (arch.startsWith("ARM") || arch.startsWith("X86")
				|| arch.startsWith("MIPS"))
			useNative = true;

		if (useNative) {
			System.loadLibrary("ripplejni");
		}
	}

	// s walks the height maps (starting at the stride offset), p walks the
	// output pixels; neighbours are sampled ripplePower apart.
	private void simulateRipple(int[] pixels, final short[] b1,
			final short[] b2, int[] sourcePixels, final int sw, final int sh,
			int s, final int ripplePower) {
		int p = 0, a = 0;
		for (int hh = 0, hsw = sw >> 1, hsh = sh >> 1, ss = sw * ripplePower; hh < sh; hh++) {
			for (int ww = 0; ww < sw; ww++, p++, s++) {
				// The new height is half the sum of the four neighbours, ripplePower cells apart
				// in the current map, minus this cell's older height. b2 is overwritten in place
				// and is read as b1 in the next step.
				int h = ((b1[s - ss] + b1[s + ss] + b1[s - ripplePower] + b1[s
						+ ripplePower]) >> 1)
						- b2[s];
				// Removes 1/32 of the height each step so waves die out.
				h -= h >> 5;
				b2[s] = (short) h;
				// dx scales the offset from the centre in 1/1024 units. h = 0 gives 1024, which
				// copies the source pixel unchanged; h = 256 gives 768, so a pixel 100 columns
				// from the centre samples 75 columns out; h at or above 1024 pulls the sample to
				// the centre.
				int dx = (1024 - h) >= 0 ? (1024 - h) : 0;
				int dy = dx;
				int xp = ((ww - hsw) * dx >> 10) + hsw;
				int yp = ((hh - hsh) * dy >> 10) + hsh;
				// Wraps samples pushed past the far edge and clamps negative ones to 0, so the
				// index stays inside sourcePixels.
				xp %= sw;
				yp %= sh;
				if (xp < 0)
					xp = 0;
				if (yp < 0)
					yp = 0;
				a = yp * sw + xp;
				pixels[p] = sourcePixels[a];
			}
		}
	}

	private void addDrop(int radius, int x, int y) {
		int dist = 0;
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		dist = radius * radius;

		// check if we are too close to an edge
		x1 = x < radius ? -x + 1 : -radius;
		x2 = x > (width - 1 - radius) ? (width - 1 - x)
				: radius;
		y1 = y < radius ? -y + 1 : -radius;
		y2 = y > (height - 1 - radius) ? (height - 1 - y)
				: radius;

		// Adds (i*i + j*j) / 2, held between 64 and 512, to each cell inside the radius, so the
		// bump is lowest at its centre; at radius 20 the rim gets 199. Near an edge, writes stop
		// at cell 1 and at width - 2 or height - 2.
		for (int i = x1; i < x2; i++) {
			int h = i * i;
			int n = x + i + stride;
			for (int j = y1; j < y2; j++) {
				int k = j * j;
				int intersect = h + k;
				if (intersect < dist) {
					intersect >>= 1;
					intersect = intersect > 512 ? 512 : intersect;
					intersect = intersect < 64 ? 64 : intersect;
					heightMapA[(y + j) * width + n] += intersect;
				}
			}
		}
	}

	private void stepSimulation() {
		short[] a = null;
		short[] b = null;
		// The maps alternate roles each step: one is read as the current heights, and the other
		// holds the older heights and receives the result.
		if (swapBuffers) {
			a = heightMapA;
			b = heightMapB;
		} else {
			a = heightMapB;
			b = heightMapA;
		}

		if (useNative) {
			rippleUpdateJNI(pixels, a, b, sourcePixels, width, height, stride,
					ripplePower);
		} else {
			simulateRipple(pixels, a, b, sourcePixels, width, height, stride,
					ripplePower);
		}
		swapBuffers = !swapBuffers;
	}

	public void update() {
		stepSimulation();
	}

	public void addTouch(int strength, int x, int y) {
		// Takes coordinates in the bitmap space given to setup and drops any outside the area.
		// Strengths above 2 fall back to 0, so level 3 touches behave like level 0.
		if (x < originX || x > (originX + width) || y < originY
				|| y > (originY + height))
			return;
		x -= originX;
		y -= originY;

		if (strength > 2)
			strength = 0;

		int radius = RADII[strength];
		// ripplePower applies to the whole surface, so the last touch sets the neighbour spacing
		// everywhere.
		ripplePower = STRENGTHS[strength];
		addDrop(radius, x, y);
	}

	public void setup(Bitmap bitmap, int originX, int originY, int width,
			int height) {
		release();
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;

		sourcePixels = new int[this.width * this.height];
		bitmap.getPixels(sourcePixels, 0, this.width, this.originX,
				this.originY, this.width, this.height);
		System.gc();

		pixels = new int[this.width * this.height];
		// stride skips four padding rows above the image, and four more follow it, so neighbour
		// reads up to 4 rows apart stay in bounds. The last index read is stride + width*height -
		// 1 + 4*width = hmSize - 1.
		int hmSize = this.width * (this.height + 2 + 6);
		heightMapA = new short[hmSize];
		heightMapB = new short[hmSize];
		stride = this.width * 4;
		System.gc();
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void release() {
		sourcePixels = null;
		heightMapA = null;
		heightMapB = null;
		pixels = null;
		System.gc();
	}
}
