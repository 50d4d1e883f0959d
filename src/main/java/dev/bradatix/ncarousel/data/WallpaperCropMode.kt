package dev.bradatix.ncarousel.data

/** How an image is fitted to the screen before it is set. */
enum class WallpaperCropMode {
    COVER,
    CENTER,
    FIT,
}
