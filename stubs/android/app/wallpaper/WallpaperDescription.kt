/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, an Android 16 (SDK 36) class that
 * Robolectric 4.18.1's WallpaperManager shadow names in its method signatures; SDK 35's
 * android-all lacks it, so WallpaperManager could not load under the host without it.
 */
package android.app.wallpaper

class WallpaperDescription
