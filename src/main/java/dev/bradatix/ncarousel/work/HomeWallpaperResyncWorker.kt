/*
 * Re-applies the last wallpaper to both home and lock screens when the stored record says the
 * current wallpapers no longer match it. The worker picks an account and an image href from its
 * input data, falling back to the active account and that account's last applied href. It then
 * reads the image bytes from the account's disk cache and the crop offset saved for that href, and
 * passes both to WallpaperRepository. Any missing piece ends the run early.
 */
package dev.bradatix.ncarousel.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.CropOffsetStore
import dev.bradatix.ncarousel.data.LastAppliedWallpaperStore
import dev.bradatix.ncarousel.data.WallpaperDiskCache
import dev.bradatix.ncarousel.data.WallpaperRepository
import dev.bradatix.ncarousel.data.WallpaperTarget
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeWallpaperResyncWorker(
  context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {

  /**
   * Each early exit returns success, not failure or retry, so missing data just ends this run.
   */
  override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
    val appContext = applicationContext
    val prefs = CarouselPreferences(appContext)
    if (prefs.wallpaperTarget != WallpaperTarget.HOME_AND_LOCK) {
      return@withContext Result.success()
    }
    if (LastAppliedWallpaperStore.matchesCurrentWallpapers(appContext)) {
      return@withContext Result.success()
    }

    val accountStore = NextcloudAccountStore(appContext)
    val inputAccountId = inputData.getString("account_id")
    // A missing or blank "account_id" (for example "") falls back to the active account's id.
    val accountId = when {
      !inputAccountId.isNullOrBlank() -> inputAccountId
      else -> accountStore.getActiveAccount()?.id ?: return@withContext Result.success()
    }

    // An id that matches no stored account falls back to the active account.
    val account = accountStore.getAccounts().find { it.id == accountId }
      ?: accountStore.getActiveAccount()
      ?: return@withContext Result.success()

    // orEmpty turns a missing key into "", so ifBlank looks up the stored href; a null stored href
    // ends the run.
    val href = inputData.getString("href").orEmpty().ifBlank {
      LastAppliedWallpaperStore.getHref(appContext, account.id)
    } ?: return@withContext Result.success()

    val cache = WallpaperDiskCache(
      appContext,
      account.id,
      prefs.maxWallpaperDiskCacheMb,
    )
    // A cache miss ends the run.
    val bytes = cache.get(href) ?: return@withContext Result.success()
    // The offset is looked up by both account and href.
    val offsetPx = CropOffsetStore(appContext, account.id).get(href)
    WallpaperRepository(appContext).setWallpaperFromImageBytes(
      bytes = bytes,
      target = WallpaperTarget.HOME_AND_LOCK,
      persistentCropOffsetPx = offsetPx,
    ).fold(onSuccess = { Result.success() }, onFailure = { Result.retry() })
  }
}
