/*
 * Builds the next single-shot ImageWallpaperWorker request from CarouselPreferences, which is read
 * fresh on each call. Only one such request exists at a time under a shared unique name.
 */
package dev.bradatix.ncarousel.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import dev.bradatix.ncarousel.data.CarouselPreferences
import java.util.concurrent.TimeUnit

/** Queues the next [ImageWallpaperWorker] run after the interval from the settings, or cancels it. */
object WallpaperWorkScheduler {
    /**
     * This is public so the tests can look up the queued work by the same name.
     */
    const val UNIQUE_WORK_NAME = "ncarousel_auto_wallpaper"

    fun scheduleNext(context: Context) {
        val prefs = CarouselPreferences(context)
        // For example, an interval of 45 minutes with unmetered-only set gives a 45 minute delay
        // that runs only on an unmetered network.
        val network = if (prefs.autoWallpaperUnmeteredOnly) NetworkType.UNMETERED else NetworkType.CONNECTED
        val request = OneTimeWorkRequestBuilder<ImageWallpaperWorker>()
            .setInitialDelay(prefs.autoIntervalMinutes.toLong(), TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(network).build())
            .build()
        // REPLACE drops any pending run, so rescheduling after a settings change restarts the
        // delay instead of adding a second run.
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * This cancels by the unique name, so it stops whichever run scheduleNext last queued.
     */
    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME)
    }
}
