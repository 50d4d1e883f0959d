/*
 * Enqueues one delayed run of HomeWallpaperResyncWorker, passing the account id and the image href
 * as input data.
 */
package dev.bradatix.ncarousel.work

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Queues a [HomeWallpaperResyncWorker] check shortly after a wallpaper was set on both screens. */
object HomeWallpaperResync {
    private const val UNIQUE_WORK_NAME = "ncarousel_home_resync"
    private const val DELAY_SECONDS = 30L

    fun schedule(context: Context, accountId: String, href: String) {
        val request = OneTimeWorkRequestBuilder<HomeWallpaperResyncWorker>()
            .setInitialDelay(DELAY_SECONDS, TimeUnit.SECONDS)
            .setInputData(Data.Builder().putString("account_id", accountId).putString("href", href).build())
            .build()
        // REPLACE cancels a still-pending check and restarts the 30 s delay, so only the latest
        // accountId and href are checked.
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }
}
