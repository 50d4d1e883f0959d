/*
 * Runs the data layer against a StandInLibrary server. It covers listing and caching in
 * ImageSyncRepository, applying images through NextWallpaperApplicator onto Robolectric's
 * WallpaperManager shadow, the orders chosen by WallpaperOrderEngine, and ExcludedHrefStore both
 * locally and as a file in the Nextcloud folder. JUnit builds a new instance for each test, so
 * each test gets its own server and HTTP client, and tearDown stops that server. Most tests sign
 * in first, because the stores key their state by the active account's id.
 */
package dev.bradatix.ncarousel.data

import android.app.WallpaperManager
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.StandInLibrary
import kotlinx.coroutines.runBlocking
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
class DataLayerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val lib = StandInLibrary()
    private val http = HttpClientProvider.create(ctx)

    @After
    fun tearDown() = lib.close()

    @Test
    fun syncListsTheFoldersImagesRecursivelyAndCachesThemWithMeta() = runBlocking {
        val account = lib.signIn(ctx)
        val repo = ImageSyncRepository(ctx)
        // The last argument is a byte limit, and a limit of 0 lets every size through (see the
        // size-limit case below).
        val hrefs = repo.syncFromServer(http, account, 0L).getOrThrow()
        // notes.txt is left out and trip/c.png is included, so only images are kept and
        // sub-folders are searched.
        assertEquals(listOf("Photos/a.png", "Photos/b.png", "Photos/trip/c.png").map(lib::href), hrefs)
        assertEquals(hrefs, repo.readCachedHrefs(account.id))
        val meta = repo.readCachedHrefsWithMeta(account.id).first()
        assertTrue(meta.contentLengthBytes!! > 0 && meta.fileId != null)
        assertNotNull(parseDavLastModifiedEpochMs(meta.lastModified))
    }

    @Test
    fun syncErrorPathsWrongPasswordEmptyFolderAndSizeLimit() = runBlocking {
        val repo = ImageSyncRepository(ctx)
        val wrong = repo.syncFromServer(http, lib.account(password = "nope"), 0L)
        // A wrong app password comes back as a failed Result whose message holds the HTTP status
        // 401.
        assertTrue(wrong.exceptionOrNull()!!.message!!.contains("401"))
        assertEquals(emptyList<String>(), repo.syncFromServer(http, lib.account("Empty"), 0L).getOrThrow())
        // With a 1 MiB limit the 2 MiB huge.png is dropped, and with 0 it is listed.
        assertEquals(emptyList<String>(), repo.syncFromServer(http, lib.account("Big"), 1024L * 1024L).getOrThrow())
        assertEquals(1, repo.syncFromServer(http, lib.account("Big"), 0L).getOrThrow().size)
    }

    @Test
    fun applyByHrefSetsTheWallpaperAndRecordsIt() = runBlocking {
        val account = lib.signIn(ctx)
        val href = lib.href("Photos/b.png")
        // A null return means success; failures come back as message strings, as the error test
        // below shows.
        assertNull(NextWallpaperApplicator.applyHref(ctx, href, listOf(href), WallpaperTarget.HOME_ONLY, OrderMode.SEQUENTIAL, false))
        assertNotNull(shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertEquals(href, LastAppliedWallpaperStore.getHref(ctx, account.id))
        // Applying also stores the downloaded bytes in the account's disk cache, under the same
        // href.
        assertNotNull(WallpaperDiskCache(ctx, account.id, 0).get(href))
    }

    @Test
    fun nextWallpaperFollowsSequentialOrderAndSkipsExcluded() = runBlocking {
        val account = lib.signIn(ctx)
        val hrefs = ImageSyncRepository(ctx).syncFromServer(http, account, 0L).getOrThrow()
        // This first toggle adds b.png to the exclusions.
        ExcludedHrefStore(ctx, account.id).toggle(hrefs[1])
        val applied = (1..3).map {
            assertNull(NextWallpaperApplicator.applyNextSuspending(ctx, OrderMode.SEQUENTIAL, WallpaperTarget.HOME_AND_LOCK))
            LastAppliedWallpaperStore.getHref(ctx, account.id)
        }
        // Over [a, b (excluded), c], three sequential runs give a, then c, then a again after
        // wrapping round.
        assertEquals(listOf(hrefs[0], hrefs[2], hrefs[0]), applied)
    }

    @Test
    fun shuffledOrdersShowEveryImageOncePerRoundAndSmartRandomAvoidsTheLastPick() {
        val pool = (1..5).map { "/img$it.png" }
        val engine = WallpaperOrderEngine(ctx, "acc")
        for (mode in listOf(OrderMode.SHUFFLE_ONCE, OrderMode.NO_REPEAT_SHUFFLE)) {
            // Each mode gets its own fingerprint (its name), so the engine sees a changed library
            // before that mode's rounds start.
            engine.onLibraryFingerprintChanged(mode.name)
            // Ten committed picks are split into two rounds of five, and each round must contain
            // all five hrefs, so no image repeats within a round.
            val rounds = (1..10).map { engine.pickWallpaper(pool, mode)!!.also { it.commitSuccess() }.href }.chunked(5)
            rounds.forEach { assertEquals(pool.toSet(), it.toSet()) }
        }
        var last = ""
        repeat(20) {
            val pick = engine.pickWallpaper(pool, OrderMode.SMART_RANDOM)!!
            assertTrue(pick.href != last)
            // The pick is committed before the next draw, so the engine can treat it as the last
            // image.
            pick.commitSuccess()
            last = pick.href
        }
    }

    @Test
    fun nextWallpaperErrorsNameWhatStoppedIt() = runBlocking {
        // Each call runs the whole next-wallpaper path again, so the test can change one
        // precondition at a time and read the error it reports.
        val next = suspend { NextWallpaperApplicator.applyNextSuspending(ctx, OrderMode.RANDOM, WallpaperTarget.HOME_ONLY) }
        assertEquals(ctx.getString(R.string.qs_tile_err_no_account), next())
        val account = lib.signIn(ctx)
        assertEquals(ctx.getString(R.string.qs_tile_err_no_list), next())
        // The cached list holds only an href that does not exist on the server, so the download
        // fails.
        ImageListCache(ctx, account.id).write(listOf(lib.href("Photos/gone.png")))
        assertEquals(ctx.getString(R.string.qs_tile_err_download), next())
        ExcludedHrefStore(ctx, account.id).toggle(lib.href("Photos/gone.png"))
        // With its only href excluded, the list has nothing left to pick, and that is reported
        // instead of a download error.
        assertEquals(ctx.getString(R.string.qs_tile_err_all_excluded), next())
    }

    @Test
    fun exclusionsRoundTripThroughTextAndNextcloud() = runBlocking {
        val account = lib.signIn(ctx)
        val store = ExcludedHrefStore(ctx, account.id)
        store.toggle("/x/b.png")
        store.toggle("/x/a.png")
        // toggle returns whether the href is excluded afterwards, so toggling b.png a second time
        // removes it and returns false.
        assertTrue(!store.toggle("/x/b.png"))
        val text = ExcludedHrefStore.serialize(store.read())
        assertEquals(setOf("/x/a.png"), ExcludedHrefStore.parse(text))
        val dav = NextcloudDavAccessFactory.create(ctx, http, account)
        val missing = dav.downloadRelativeFile(ExcludedHrefStore.remoteFilePath("Photos"))
        // A remote file that does not exist yet comes back as a NoSuchElementException inside the
        // Result.
        assertTrue(missing.exceptionOrNull() is NoSuchElementException)
        // The folder has to exist before putFile; it is the .ncarousel folder under Photos, which
        // is why it shows up in the listing below.
        dav.ensureFolder(ExcludedHrefStore.remoteDirPath("Photos")).getOrThrow()
        dav.putFile(ExcludedHrefStore.remoteFilePath("Photos"), text.toByteArray()).getOrThrow()
        val back = dav.downloadRelativeFile(ExcludedHrefStore.remoteFilePath("Photos")).getOrThrow()
        assertEquals(setOf("/x/a.png"), ExcludedHrefStore.parse(String(back)))
        // Only sub-folders are listed, so the new exclusions folder appears next to trip, and no
        // files appear.
        assertEquals(listOf("Photos/.ncarousel", "Photos/trip"), dav.listChildFolders("Photos").getOrThrow())
    }
}
