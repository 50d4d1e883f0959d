package dev.bradatix.ncarousel.data

import android.app.WallpaperManager
import android.content.Context

/** What was last set as wallpaper per account, and the system wallpaper ids right after that. */
object LastAppliedWallpaperStore {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("ncarousel_last_applied", Context.MODE_PRIVATE)

    fun setHref(context: Context, accountId: String, href: String) {
        prefs(context).edit().putString("href.$accountId", href).apply()
    }

    fun getHref(context: Context, accountId: String): String? = prefs(context).getString("href.$accountId", null)

    fun setPlaceLabel(context: Context, accountId: String, label: String?) {
        prefs(context).edit().putString("place.$accountId", label).apply()
    }

    fun getPlaceLabel(context: Context, accountId: String): String? = prefs(context).getString("place.$accountId", null)

    /** Called after the app sets both wallpapers, so a later change by something else can be seen. */
    fun recordCurrentWallpapers(context: Context) {
        val ids = currentIds(context) ?: return
        prefs(context).edit().putInt("system_id", ids.first).putInt("lock_id", ids.second).apply()
    }

    /** True when nothing is recorded or both wallpapers are still the ones the app set. */
    fun matchesCurrentWallpapers(context: Context): Boolean {
        val p = prefs(context)
        if (!p.contains("system_id")) return true
        val ids = currentIds(context) ?: return true
        return ids.first == p.getInt("system_id", -1) && ids.second == p.getInt("lock_id", -1)
    }

    private fun currentIds(context: Context): Pair<Int, Int>? = runCatching {
        val wm = WallpaperManager.getInstance(context)
        wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM) to wm.getWallpaperId(WallpaperManager.FLAG_LOCK)
    }.getOrNull()
}
