/*
 * Stand-in for the device: an Android 16 class that Robolectric's wallpaper shadow names and
 * SDK 35 lacks. Empty; nothing here uses it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
