/*
 * Posts low-importance status notifications for a finished wallpaper change or a library refresh.
 * Each is gated first by the master status switch and then by its own setting. Both go through
 * show, which registers the channel and then posts under a fixed id for each kind, so a newer
 * notice of one kind replaces the older one.
 */
package dev.bradatix.ncarousel.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import dev.bradatix.ncarousel.R

/** Status notifications after a wallpaper run or a library refresh, as the settings allow. */
object CarouselStatusNotifications {
    private const val CHANNEL_ID = "ncarousel_status"
    private const val ID_WALLPAPER = 1
    private const val ID_LIST = 2

    fun maybeShowWallpaperApplied(context: Context, prefs: CarouselPreferences, progress: String, placeLabel: String?) {
        if (!prefs.showStatusNotifications || !prefs.notifyWallpaperApplied) return
        val body = if (prefs.notifyWallpaperIncludeLocation) {
            // A null placeLabel is shown as the no-GPS string rather than left blank.
            context.getString(R.string.notify_wallpaper_body, progress, placeLabel ?: context.getString(R.string.notify_place_no_gps))
        } else {
            context.getString(R.string.notify_wallpaper_body_no_place, progress)
        }
        show(context, ID_WALLPAPER, context.getString(R.string.notify_wallpaper_title), body)
    }

    fun maybeShowListRefreshed(context: Context, prefs: CarouselPreferences, count: Int) {
        if (!prefs.showStatusNotifications || !prefs.notifyLibraryRefreshed) return
        show(context, ID_LIST, context.getString(R.string.notify_list_title), context.getString(R.string.notify_list_body, count))
    }

    private fun show(context: Context, id: Int, title: String, body: String) {
        // The non-null assertion makes a missing notification service throw here.
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists does not reset the user's settings for it, so
        // registering it before every post just ensures it exists on first use.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_LOW).apply {
                description = context.getString(R.string.notify_channel_desc)
            },
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_ncarousel)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }
}
