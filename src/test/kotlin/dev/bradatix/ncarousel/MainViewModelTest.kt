/*
 * Tests MainViewModel directly against a StandInLibrary server, polling ui state with awaitUi
 * instead of rendering a screen. signedInViewModel runs the app-password sign-in on the Photos
 * folder, and most tests start from that. The tests cover sign-in, Login Flow v2, accounts,
 * carousel scheduling, exclusions and input checks.
 */
package dev.bradatix.ncarousel

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import dev.bradatix.ncarousel.work.WallpaperWorkScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val lib = StandInLibrary()

    @After
    fun tearDown() = lib.close()

    /** Runs the main looper, its clock moving 50 ms a turn, until [done] holds for the view model's state. */
    private fun MainViewModel.awaitUi(done: (MainUiState) -> Boolean): MainUiState {
        // The 20 s wall-clock limit turns a state that never arrives into a failure message
        // instead of a hang.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Each turn advances Robolectric's clock by 50 ms and runs due main-thread tasks. The
            // sleep below lets real network threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done(ui.value)) return ui.value
            Thread.sleep(10)
        }
        error("state never matched: ${ui.value}")
    }

    private fun signedInViewModel(password: String = lib.server.appPassword): MainViewModel =
        MainViewModel(ctx).apply {
            updateServerUrl(lib.server.baseUrl)
            updateUsername(lib.server.user)
            updatePassword(password)
            updateRemoteFolder("Photos")
            saveCredentials()
        }

    @Test
    fun appPasswordSignInStoresAccountAndListsTheFolder() {
        // busy alone is not enough, since the list is filled only after the folder scan.
        val state = signedInViewModel().awaitUi { !it.busy && it.imageHrefs.isNotEmpty() }
        assertEquals(3, state.imageHrefs.size)
        assertEquals(ctx.getString(R.string.msg_images_found, 3), state.scanMessage)
        assertEquals(state.activeAccountId, NextcloudAccountStore(ctx).getActiveAccount()!!.id)
    }

    @Test
    fun signInRefusesWrongPasswordAndMissingFields() {
        // Fields are checked in order: empty fields first, then a missing server URL for the
        // browser flow, then a plain http URL.
        val wrong = signedInViewModel("nope").awaitUi { !it.busy }
        assertTrue(wrong.scanMessage!!.startsWith(ctx.getString(R.string.msg_login_failed)))
        assertTrue(NextcloudAccountStore(ctx).getAccounts().isEmpty())
        val vm = MainViewModel(ctx)
        vm.saveCredentials()
        assertEquals(ctx.getString(R.string.msg_fill_url_user_password), vm.ui.value.scanMessage)
        vm.startNextcloudLoginV2()
        assertEquals(ctx.getString(R.string.msg_fill_server_url), vm.ui.value.scanMessage)
        vm.updateServerUrl("http://127.0.0.1:1")
        vm.startNextcloudLoginV2()
        assertEquals(ctx.getString(R.string.msg_https_required), vm.ui.value.scanMessage)
    }

    @Test
    fun loginFlowV2CompletesOnceTheLoginPageWasVisited() {
        val vm = MainViewModel(ctx)
        vm.updateServerUrl(lib.server.baseUrl)
        // Unconfined starts collecting right here, so the listener is subscribed before
        // startNextcloudLoginV2 emits OpenUrl.
        val opened = CoroutineScope(Dispatchers.Unconfined).launch {
            val url = vm.events.filterIsInstance<UiEvent.OpenUrl>().first().url
            // The test is the browser: it opens the login page.
            Thread { okhttp3.OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close() }.start()
        }
        vm.startNextcloudLoginV2()
        val state = vm.awaitUi { it.activeAccountId != null && !it.busy }
        assertTrue(opened.isCompleted)
        assertEquals(lib.server.appPassword, NextcloudAccountStore(ctx).getActiveAccount()!!.appPassword)
        assertEquals(3, state.imageHrefs.size)
    }

    @Test
    fun switchingAndDeletingAccounts() {
        val vm = signedInViewModel()
        val first = vm.awaitUi { !it.busy && it.activeAccountId != null }.activeAccountId!!
        vm.updateUsername("bob")
        // Saving as "bob" must still leave one account.
        vm.saveCredentials()
        vm.awaitUi { !it.busy }
        assertEquals(1, vm.ui.value.accounts.size)
        // The test expects this upsert to make the new "Empty" account the active one.
        val other = NextcloudAccountStore(ctx).run { upsert(lib.account("Empty").copy(loginName = "carol")); getActiveAccount()!! }
        vm.setActiveAccount(first)
        assertEquals(first, vm.ui.value.activeAccountId)
        // Deleting the active account must fall back to the remaining account and report the
        // removal.
        vm.deleteAccount(first)
        val state = vm.awaitUi { it.accounts.size == 1 }
        assertEquals(other.id, state.activeAccountId)
        assertEquals(ctx.getString(R.string.msg_account_removed), state.scanMessage)
    }

    @Test
    fun saveCarouselOptionsEnqueuesAndCancelsTheWorker() {
        val vm = signedInViewModel()
        vm.awaitUi { !it.busy && it.activeAccountId != null }
        vm.updateAutoWallpaperEnabled(true)
        vm.updateAutoWallpaperUnmeteredOnly(true)
        vm.updateAutoIntervalMinutesText("45")
        vm.saveCarouselOptions()
        val work = { WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(WallpaperWorkScheduler.UNIQUE_WORK_NAME).get().single() }
        assertEquals(WorkInfo.State.ENQUEUED, work().state)
        // An interval of "45" must become 45 x 60,000 = 2,700,000 ms of initial delay.
        assertEquals(TimeUnit.MINUTES.toMillis(45), work().initialDelayMillis)
        assertEquals(androidx.work.NetworkType.UNMETERED, work().constraints.requiredNetworkType)
        vm.updateAutoWallpaperEnabled(false)
        vm.saveCarouselOptions()
        // Saving with auto wallpaper off cancels the same unique work, so its state changes and no
        // new work is queued.
        assertEquals(WorkInfo.State.CANCELLED, work().state)
    }

    @Test
    fun exclusionsSaveToNextcloudAndComeBack() {
        val vm = signedInViewModel()
        val hrefs = vm.awaitUi { !it.busy && it.imageHrefs.size == 3 }.imageHrefs
        vm.toggleExcluded(hrefs[0])
        vm.awaitUi { it.excludedImageHrefs == setOf(hrefs[0]) }
        // The exclusions are uploaded, cleared locally, and then read back from Nextcloud as text.
        vm.saveExcludedHrefsToNextcloud()
        vm.awaitUi { it.scanMessage == ctx.getString(R.string.msg_excluded_saved_nextcloud) }
        vm.clearExcludedHrefs()
        vm.awaitUi { it.excludedImageHrefs.isEmpty() }
        var fetched: Result<String>? = null
        vm.fetchExcludedHrefsFromNextcloud { fetched = it }
        vm.awaitUi { fetched != null }
        // The import reports one href added.
        assertEquals(Result.success(1), vm.importExcludedHrefs(fetched!!.getOrThrow()))
        assertEquals(setOf(hrefs[0]), vm.awaitUi { it.excludedImageHrefs.isNotEmpty() }.excludedImageHrefs)
        // The excluded image has no carousel index, so 2 of the 3 images remain.
        assertEquals(3, vm.ui.value.imageCarouselIndexByHref.size + 1)
    }

    @Test
    fun invalidIntervalAndMbTextLeaveTheSettings() {
        val vm = MainViewModel(ctx)
        // Zero and non-numeric intervals are ignored, leaving the default of 15.
        vm.updateAutoIntervalMinutesText("0")
        vm.updateAutoIntervalMinutesText("ten")
        vm.updateMaxImageSizeMbText("-3")
        assertEquals(15, vm.ui.value.autoIntervalMinutes)
        assertEquals(0, vm.ui.value.maxImageSizeMb)
        vm.updateMaxImageSizeMbText("12")
        // An empty size text sets the size back to 0 after "12", while "-3" never changed it.
        vm.updateMaxImageSizeMbText("")
        assertEquals(0, vm.ui.value.maxImageSizeMb)
        // A fresh model with no account exports nothing.
        assertNull(vm.exportExcludedHrefsText())
    }
}
