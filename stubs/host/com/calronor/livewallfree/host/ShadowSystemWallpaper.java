/*
 * Stand-in for the device's system wallpaper: getDrawable() (behind Context.getWallpaper())
 * gives the bitmap last set with WallpaperManager.setBitmap, or null when none was set.
 */
package com.calronor.livewallfree.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class ShadowSystemWallpaper extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(
				RuntimeEnvironment.getApplication().getResources(), bitmap);
	}
}
