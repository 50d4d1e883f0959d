/*
 * Wraps one private SharedPreferences file in typed properties: each getter reads its key with a
 * fixed default, and each setter writes it back asynchronously with apply(). Enum settings are
 * stored by constant name and read back through enumOr, so an absent or unknown name falls back to
 * the default instead of throwing. Instances keep no values of their own, so several instances
 * over the same file see each other's writes.
 */
package dev.bradatix.ncarousel.data

import android.content.Context

/** The app's carousel, wallpaper, notification and geocoder settings. */
class CarouselPreferences(context: Context) {
    /**
     * The application context keeps this object from holding on to an activity, and every instance
     * opens the same file name.
     */
    private val prefs = context.applicationContext.getSharedPreferences("ncarousel_carousel", Context.MODE_PRIVATE)

    var autoWallpaperEnabled: Boolean
        get() = prefs.getBoolean("auto_wallpaper", false)
        set(v) = prefs.edit().putBoolean("auto_wallpaper", v).apply()
    var autoWallpaperUnmeteredOnly: Boolean
        get() = prefs.getBoolean("auto_unmetered_only", false)
        set(v) = prefs.edit().putBoolean("auto_unmetered_only", v).apply()
    /**
     * Stored as given, with no range check here, so callers decide what counts as a valid
     * interval.
     */
    var autoIntervalMinutes: Int
        get() = prefs.getInt("auto_interval_minutes", DEFAULT_INTERVAL_MINUTES)
        set(v) = prefs.edit().putInt("auto_interval_minutes", v).apply()
    /**
     * Stored as the enum's name, so renaming a constant makes old saved values fall back to
     * SEQUENTIAL.
     */
    var orderMode: OrderMode
        get() = enumOr(prefs.getString("order_mode", null), OrderMode.SEQUENTIAL)
        set(v) = prefs.edit().putString("order_mode", v.name).apply()
    var wallpaperTarget: WallpaperTarget
        get() = enumOr(prefs.getString("wallpaper_target", null), WallpaperTarget.HOME_AND_LOCK)
        set(v) = prefs.edit().putString("wallpaper_target", v.name).apply()
    var wallpaperCropMode: WallpaperCropMode
        get() = enumOr(prefs.getString("wallpaper_crop_mode", null), WallpaperCropMode.COVER)
        set(v) = prefs.edit().putString("wallpaper_crop_mode", v.name).apply()
    /** 0 means no limit. */
    var maxImageSizeMb: Int
        get() = prefs.getInt("max_image_mb", 0)
        set(v) = prefs.edit().putInt("max_image_mb", v).apply()
    /** 0 means no limit. */
    var maxWallpaperDiskCacheMb: Int
        get() = prefs.getInt("max_disk_cache_mb", 0)
        set(v) = prefs.edit().putInt("max_disk_cache_mb", v).apply()
    /**
     * Master switch: CarouselStatusNotifications checks it before notifyWallpaperApplied or
     * notifyLibraryRefreshed, so with it off neither notification shows.
     */
    var showStatusNotifications: Boolean
        get() = prefs.getBoolean("show_status_notifications", false)
        set(v) = prefs.edit().putBoolean("show_status_notifications", v).apply()
    var notifyWallpaperApplied: Boolean
        get() = prefs.getBoolean("notify_wallpaper_applied", true)
        set(v) = prefs.edit().putBoolean("notify_wallpaper_applied", v).apply()
    var notifyLibraryRefreshed: Boolean
        get() = prefs.getBoolean("notify_library_refreshed", true)
        set(v) = prefs.edit().putBoolean("notify_library_refreshed", v).apply()
    /**
     * Only read when a wallpaper notification is built; when on, a null place label is shown as
     * the no-GPS string.
     */
    var notifyWallpaperIncludeLocation: Boolean
        get() = prefs.getBoolean("notify_include_location", false)
        set(v) = prefs.edit().putBoolean("notify_include_location", v).apply()
    /**
     * The three geocoder switches are independent; with all of them off, ImageExifPlaceLabel calls
     * no geocoder and returns formatted coordinates.
     */
    var geocoderPlatformEnabled: Boolean
        get() = prefs.getBoolean("geocoder_platform", true)
        set(v) = prefs.edit().putBoolean("geocoder_platform", v).apply()
    var geocoderNominatimEnabled: Boolean
        get() = prefs.getBoolean("geocoder_nominatim", false)
        set(v) = prefs.edit().putBoolean("geocoder_nominatim", v).apply()
    var geocoderPhotonEnabled: Boolean
        get() = prefs.getBoolean("geocoder_photon", false)
        set(v) = prefs.edit().putBoolean("geocoder_photon", v).apply()
    /**
     * Sets which geocoder is tried first; disabled ones keep their place in the order but return
     * null.
     */
    var geocoderOrderMode: GeocoderOrderMode
        get() = enumOr(prefs.getString("geocoder_order", null), GeocoderOrderMode.PLATFORM_FIRST)
        set(v) = prefs.edit().putString("geocoder_order", v.name).apply()
    /** Base URLs of the web geocoders; a setting, so a run can point them at another host. */
    var nominatimBaseUrl: String
        get() = prefs.getString("nominatim_base_url", null) ?: "https://nominatim.openstreetmap.org"
        set(v) = prefs.edit().putString("nominatim_base_url", v).apply()
    /**
     * As with nominatimBaseUrl, only a missing key falls back to the built-in host; any stored
     * string, even a malformed one, is returned as is.
     */
    var photonBaseUrl: String
        get() = prefs.getString("photon_base_url", null) ?: "https://photon.komoot.io"
        set(v) = prefs.edit().putString("photon_base_url", v).apply()

    /**
     * Names must match exactly, including case, so a stored name that differs only in case, or
     * null, gives the default.
     */
    private inline fun <reified T : Enum<T>> enumOr(name: String?, default: T): T =
        enumValues<T>().firstOrNull { it.name == name } ?: default

    companion object {
        /**
         * Returned by the interval getter when no value was ever saved.
         */
        const val DEFAULT_INTERVAL_MINUTES = 15
    }
}
