/*
 * Drives the real MainActivity through AppDriver against a StandInLibrary server. Each test waits
 * on the visible texts rather than on fixed delays. JUnit builds a new instance per test, so every
 * test gets its own server folder and activity, and tearDown stops the server.
 */
package dev.bradatix.ncarousel

import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.LastAppliedWallpaperStore
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val lib = StandInLibrary()
    private val app = AppDriver()

    @After
    fun tearDown() = lib.close()

    /**
     * The wait ends on "3 images" because Photos holds a.png, b.png and trip/c.png; the text file
     * and the Big folder are not counted.
     */
    private fun signIn() = app.signIn(lib.server.baseUrl, lib.server.user, lib.server.appPassword) { t -> t.any { it.startsWith("3 images") } }

    /** Opens the library once every thumbnail has loaded (no row keeps the "Image" placeholder). */
    private fun openLibrary() = app.open("Library") { t -> "1. a.png" in t && "Image" !in t }

    @Test
    fun signInShowsTheLibraryWithTheFoldersImages() {
        signIn()
        val library = openLibrary()
        // Rows are numbered in list order, which gives 1. a.png, 2. b.png and 3. c.png.
        assertTrue(library.containsAll(listOf("1. a.png", "2. b.png", "3. c.png")))
        assertTrue(library.any { it.startsWith("trip · ") })
        // The grid switch counts as done only when its toggle reads "List view" and no thumbnail
        // placeholder is left.
        app.click("Grid view") { t -> "List view" in t && "Image" !in t }
    }

    @Test
    fun anEmptyRemoteFolderListsFoldersFromTheFilesRoot() {
        // This adds an image at the files root, outside Photos.
        lib.root.resolve("top.png").writeBytes(StandInLibrary.png(0xff808080.toInt()))
        app.type("Remote folder", "")
        // With the folder cleared the scan covers the whole root, giving 5 images: a, b, c, top
        // and Big/huge.png.
        app.signIn(lib.server.baseUrl, lib.server.user, lib.server.appPassword) { t -> t.any { it.startsWith("5 images") } }
        val library = app.open("Library") { t -> t.any { it.endsWith("c.png") } }
        assertTrue(library.any { it.startsWith("Photos/trip · ") })
        assertTrue(library.any { it.startsWith("Main folder · ") })
    }

    @Test
    fun librarySharesAppliesAndExcludes() {
        signIn()
        openLibrary()
        // The preview shows the image; nothing is applied yet, so the shared bytes come from the server.
        app.click("Preview image") { t -> "Apply and next" in t && "Image" !in t }
        app.click("Share") { t -> "Share" in t }
        // Waits until the activity has started something before the chooser intent is taken.
        app.settle { shadowOf(app.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val original = lib.root.walk().first { it.name == shared.lastPathSegment }
        // The shared content URI must yield exactly the file's bytes on the server, found by
        // matching its last path segment.
        assertTrue(ctx.contentResolver.openInputStream(shared)!!.use { it.readBytes() }.contentEquals(original.readBytes()))
        app.click("Close preview") { t -> "Apply and next" !in t }

        // Clicking a row applies it, and the test then checks both the stored href and the system
        // wallpaper bitmap.
        app.click("2. b.png") { t -> "Wallpaper updated" in t }
        val account = NextcloudAccountStore(ctx).getActiveAccount()!!
        assertEquals(lib.href("Photos/b.png"), LastAppliedWallpaperStore.getHref(ctx, account.id))
        assertNotNull(shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_SYSTEM))

        // Each of two exclusions in a row shows its message.
        app.click("Exclude from carousel") { t -> "Excluded from the carousel" in t }
        // The first message must disappear first; otherwise the second wait would pass on the old
        // message.
        app.settle { t -> "Excluded from the carousel" !in t }
        app.click("Exclude from carousel") { t -> "Excluded from the carousel" in t }
        assertEquals(2, app.texts().count { it.startsWith("Excluded") && "·" in it })
    }

    @Test
    fun settingsChangeIsKeptAndSavingSchedulesTheCarousel() {
        signIn()
        app.open("Settings") { t -> "Carousel" in t }
        app.click("Carousel") { t -> "Change wallpaper automatically" in t }
        // There is no wait here because the toggle is expected to write the preference at once.
        app.click("Change wallpaper automatically")
        assertTrue(CarouselPreferences(ctx).autoWallpaperEnabled)
        app.click("Save") { t -> "Carousel options saved" in t }
        val work = androidx.work.WorkManager.getInstance(ctx)
            .getWorkInfosForUniqueWork(dev.bradatix.ncarousel.work.WallpaperWorkScheduler.UNIQUE_WORK_NAME).get()
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun folderPickerListsChildFoldersAndKeepsTheChoice() {
        signIn()
        app.open("Settings") { t -> "Connection" in t }
        app.click("Connection") { t -> "Browse folders" in t }
        app.click("Browse folders") { t -> "trip" in t }
        app.click("trip") { t -> "Photos/trip" in t }
        // Done once the picker dialog is gone, after which the chosen path shows on the settings
        // screen.
        app.click("Use this folder") { t -> "Choose a folder" !in t }
        assertTrue("Photos/trip" in app.texts())
    }

    @Test
    fun aboutOpens() {
        signIn()
        val about = app.open("About") { t -> "Open source libraries" in t }
        assertTrue("Version 1.0" in about)
    }

    @Test
    fun signInErrorsAreShown() {
        app.click("Save credentials") { t -> "Enter the server URL, user name and app password" in t }
        app.signIn(lib.server.baseUrl, lib.server.user, "wrong") { t -> t.any { it.startsWith("Sign-in failed") && "401" in it } }
        // Nothing listens on port 1, so this sign-in fails at connection time rather than with a
        // 401.
        app.signIn("https://127.0.0.1:1", lib.server.user, "x") { t -> t.any { it.startsWith("Sign-in failed") } }
        app.type("Server URL", "http://127.0.0.1")
        app.click("Log in with browser") { t -> "The server must use HTTPS" in t }
        // None of the four failed attempts may leave a stored account.
        assertTrue(NextcloudAccountStore(ctx).getAccounts().isEmpty())
    }
}
