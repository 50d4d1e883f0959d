/*
 * Runs ImageWallpaperWorker through WorkManager against a StandInLibrary server and checks what a
 * single run leaves behind. That includes the wallpaper bitmap, the recorded href, the order
 * engine's next pick, the follow-up run queued under WallpaperWorkScheduler.UNIQUE_WORK_NAME, and
 * any status notification. Each test sets CarouselPreferences and ExcludedHrefStore before the run
 * to steer it.
 */
package dev.bradatix.ncarousel.work

import android.app.WallpaperManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dev.bradatix.ncarousel.StandInLibrary
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.LastAppliedWallpaperStore
import dev.bradatix.ncarousel.data.WallpaperOrderEngine
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallpaperWorkersTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val lib = StandInLibrary()
    private val workManager = WorkManager.getInstance(ctx)

    @After
    fun tearDown() = lib.close()

    /** Enqueues the worker to run now and waits for its end state. */
    private fun runWallpaperWorker(): WorkInfo.State {
        val request = OneTimeWorkRequestBuilder<ImageWallpaperWorker>().build()
        workManager.enqueue(request)
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // get() blocks on the future; the loop polls every 20 ms for up to 20 s, because the
            // worker finishes asynchronously.
            val state = workManager.getWorkInfoById(request.id).get()!!.state
            if (state.isFinished) return state
            Thread.sleep(20)
        }
        error("worker did not finish")
    }

    private fun nextRun(): WorkInfo? =
        workManager.getWorkInfosForUniqueWork(WallpaperWorkScheduler.UNIQUE_WORK_NAME).get().firstOrNull()

    @Test
    fun runSetsWallpaperFromFolderCommitsPickAndQueuesNextRun() {
        val account = lib.signIn(ctx)
        CarouselPreferences(ctx).autoIntervalMinutes = 30
        assertEquals(WorkInfo.State.SUCCEEDED, runWallpaperWorker())
        assertEquals(lib.href("Photos/a.png"), LastAppliedWallpaperStore.getHref(ctx, account.id))
        // A lock-screen bitmap is set, so with the default preferences the target includes the
        // lock screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_LOCK))
        // The committed pick moves the sequential carousel on to the next image.
        val pool = listOf("Photos/a.png", "Photos/b.png", "Photos/trip/c.png").map(lib::href)
        // Committing a.png moves the sequential engine on, so its next pick is b.png.
        assertEquals(lib.href("Photos/b.png"), WallpaperOrderEngine(ctx, account.id).pickWallpaper(pool, CarouselPreferences(ctx).orderMode)!!.href)
        val next = nextRun()!!
        assertEquals(WorkInfo.State.ENQUEUED, next.state)
        // The follow-up waits exactly autoIntervalMinutes: 30 minutes is 1,800,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), next.initialDelayMillis)
    }

    @Test
    fun statusNotificationFollowsTheSwitches() {
        lib.signIn(ctx)
        val manager = shadowOf(ctx.getSystemService(android.app.NotificationManager::class.java))
        assertEquals(WorkInfo.State.SUCCEEDED, runWallpaperWorker())
        // Status notifications are off by default, so the first run posts nothing.
        assertTrue(manager.allNotifications.isEmpty())
        CarouselPreferences(ctx).showStatusNotifications = true
        assertEquals(WorkInfo.State.SUCCEEDED, runWallpaperWorker())
        val shown = manager.allNotifications.single()
        // The second run applied b.png, the second of three images, so the body reads "2/3".
        assertEquals(ctx.getString(dev.bradatix.ncarousel.R.string.notify_wallpaper_body_no_place, "2/3"), shown.extras.getString(android.app.Notification.EXTRA_TEXT))
    }

    @Test
    fun excludedImagesAreNeverPicked() {
        val account = lib.signIn(ctx)
        // Only c.png can be picked, so both runs must choose it, even though the sequential order
        // would otherwise move on.
        ExcludedHrefStore(ctx, account.id).write(setOf(lib.href("Photos/a.png"), lib.href("Photos/b.png")))
        repeat(2) {
            assertEquals(WorkInfo.State.SUCCEEDED, runWallpaperWorker())
            assertEquals(lib.href("Photos/trip/c.png"), LastAppliedWallpaperStore.getHref(ctx, account.id))
        }
    }

    @Test
    fun autoOffAppliesNothingAndQueuesNothing() {
        val account = lib.signIn(ctx)
        // signIn turned auto wallpaper on, so it is switched off here to make the run a successful
        // no-op that schedules nothing.
        CarouselPreferences(ctx).autoWallpaperEnabled = false
        assertEquals(WorkInfo.State.SUCCEEDED, runWallpaperWorker())
        assertNull(LastAppliedWallpaperStore.getHref(ctx, account.id))
        assertNull(nextRun())
    }

    @Test
    fun noAccountFailsTheRun() {
        CarouselPreferences(ctx).autoWallpaperEnabled = true
        // With no account signed in, the run ends as FAILED and no follow-up is queued.
        assertEquals(WorkInfo.State.FAILED, runWallpaperWorker())
        assertTrue(nextRun() == null)
    }
}
