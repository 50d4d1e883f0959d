package dev.bradatix.ncarousel.data

/** Which screens a wallpaper is set on. */
enum class WallpaperTarget {
    HOME_AND_LOCK,
    HOME_ONLY,
    LOCK_ONLY,
}
