package dev.bradatix.ncarousel.data

/** How the carousel picks the next wallpaper from the active images. */
enum class OrderMode {
    SEQUENTIAL,
    RANDOM,
    SHUFFLE_ONCE,
    NO_REPEAT_SHUFFLE,
    SMART_RANDOM,
}
