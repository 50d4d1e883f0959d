/*
 * A background job picks one image from the active account's library, gets its bytes from a disk
 * cache or by download, applies them as wallpaper and records what was applied. The image list
 * comes first from a per-account list cache, then from cached hrefs, then from a server sync. When
 * that list cache was empty, the order engine is given the new library fingerprint before the list
 * is written back. Excluded hrefs are removed before picking, and the pick is committed only after
 * the wallpaper is set. Whatever the outcome, the finally block queues the next run while auto
 * wallpaper is on and an account exists.
 */
package dev.bradatix.ncarousel.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.CarouselStatusNotifications
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.HttpClientProvider
import dev.bradatix.ncarousel.data.ImageExifPlaceLabel
import dev.bradatix.ncarousel.data.ImageListCache
import dev.bradatix.ncarousel.data.ImageSyncRepository
import dev.bradatix.ncarousel.data.LastAppliedWallpaperStore
import dev.bradatix.ncarousel.data.NextcloudDavAccessFactory
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.WallpaperOrderEngine
import dev.bradatix.ncarousel.data.WallpaperRepository
import dev.bradatix.ncarousel.data.WallpaperTarget
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageWallpaperWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result =
        withContext(Dispatchers.IO) {
            try {
                val preferences = CarouselPreferences(applicationContext)
                // Disabled counts as success, and the finally block then schedules nothing.
                if (!preferences.autoWallpaperEnabled) return@withContext Result.success()

                val accountStore = NextcloudAccountStore(applicationContext)
                // With no active account the run fails, and no next run is queued.
                val account = accountStore.getActiveAccount() ?: return@withContext Result.failure()
                // The Long literals make the product a Long, so 10 MB gives 10 * 1024 * 1024 =
                // 10,485,760 bytes.
                val maxBytes = preferences.maxImageSizeMb * 1024L * 1024L
                val imageCache = ImageListCache(applicationContext, account.id)
                var images = imageCache.read()
                val client = HttpClientProvider.create(applicationContext)
                val davAccess = NextcloudDavAccessFactory.create(applicationContext, client, account)
                val orderEngine = WallpaperOrderEngine(applicationContext, account.id)

                if (images.isEmpty()) {
                    val repository = ImageSyncRepository(applicationContext)
                    images = repository.readCachedHrefs(account.id)
                    if (images.isEmpty()) {
                        // A failed sync fails the run, while a sync that succeeds with no images
                        // ends it as a success.
                        repository.syncFromServer(client, account, maxBytes).fold(
                            onSuccess = { images = it },
                            onFailure = { return@withContext Result.failure() },
                        )
                        if (images.isEmpty()) return@withContext Result.success()
                    }

                    // This is reached only when the list cache was empty, so the fingerprint is
                    // reported before the rebuilt list is cached.
                    orderEngine.onLibraryFingerprintChanged(
                        WallpaperOrderEngine.libraryFingerprint(images),
                    )
                    imageCache.write(images)
                }

                val excluded = ExcludedHrefStore(applicationContext, account.id).read()
                val poolImages = ExcludedHrefStore.filterActive(images, excluded)
                // If every image is excluded, the run succeeds without changing the wallpaper.
                if (poolImages.isEmpty()) return@withContext Result.success()

                val picked = orderEngine.pickWallpaper(poolImages, preferences.orderMode) ?: return@withContext Result.success()
                val href = picked.href

                val diskCache = WallpaperDiskCache(
                    applicationContext,
                    account.id,
                    preferences.maxWallpaperDiskCacheMb,
                )

                // A cache hit skips the download, and a fresh download is stored in the cache
                // before use. A download failure fails the run before the pick is committed.
                val bytes =
                    diskCache.get(href) ?: davAccess.downloadFile(href).fold(
                        onSuccess = { downloaded ->
                            diskCache.put(href, downloaded)
                            downloaded
                        },
                        onFailure = { return@withContext Result.failure() },
                    )

                val target = preferences.wallpaperTarget
                val applyResult =
                    WallpaperRepository(applicationContext).setWallpaperFromImageBytes(bytes, target)
                if (applyResult.isFailure) return@withContext Result.failure()

                // Every earlier failure returns before this line, so a pick is committed only once
                // its wallpaper has been applied.
                picked.commitSuccess()
                LastAppliedWallpaperStore.setHref(applicationContext, account.id, href)
                // Errors while reading the label are swallowed, and a blank label becomes null,
                // which is still passed on to the store.
                val placeLabel =
                    runCatching { ImageExifPlaceLabel.fromImageBytes(applicationContext, bytes, preferences).trim() }
                        .getOrNull()
                        ?.takeIf { it.isNotEmpty() }
                LastAppliedWallpaperStore.setPlaceLabel(applicationContext, account.id, placeLabel)

                // A resync is scheduled only when both home and lock screens were targeted.
                if (target == WallpaperTarget.HOME_AND_LOCK) {
                    HomeWallpaperResync.schedule(applicationContext, account.id, href)
                }

                CarouselStatusNotifications.maybeShowWallpaperApplied(
                    applicationContext,
                    preferences,
                    picked.progress,
                    placeLabel,
                )

                return@withContext Result.success()
            } finally {
                // Queue the next run as long as auto wallpaper is on and an account exists.
                val prefs = CarouselPreferences(applicationContext)
                // Preferences and account are read again here because the values from the try
                // block are out of scope, and either may have changed during the run.
                val activeAccount = NextcloudAccountStore(applicationContext).getActiveAccount()
                if (prefs.autoWallpaperEnabled && activeAccount != null) {
                    WallpaperWorkScheduler.scheduleNext(applicationContext)
                }
            }
        }
}
