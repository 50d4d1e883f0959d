/*
 * Drives ImportSsoAccountActivity under Robolectric and plays the account chooser's answer. It
 * then passes the parsed result to MainViewModel and waits until the folder has been listed
 * through single sign-on. The nextcloud.sso.* system properties give AccountImporter the
 * StandInLibrary server URL, user and app password. tearDown clears those properties, so the next
 * test starts with no configured account.
 */
package dev.bradatix.ncarousel.sso

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.nextcloud.android.sso.AccountImporter
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.StandInLibrary
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SsoImportTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val lib = StandInLibrary()

    @After
    fun tearDown() {
        listOf("nextcloud.sso.url", "nextcloud.sso.user", "nextcloud.sso.token").forEach(System::clearProperty)
        lib.close()
    }

    /** Runs the import screen; [chooseAccount] plays the Files app's chooser when it is asked. */
    private fun runImport(chooseAccount: String?): Pair<Int, Intent?> {
        val controller = Robolectric.buildActivity(ImportSsoAccountActivity::class.java).setup()
        val activity = controller.get()
        // This is null when the activity started nothing for a result; in that case the else
        // branch dismisses any dialog the activity showed.
        val asked = shadowOf(activity).nextStartedActivityForResult
        if (asked != null && chooseAccount != null) {
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, chooseAccount))
        } else {
            ShadowDialog.getLatestDialog()?.dismiss()
        }
        // This runs the pending main-thread work, so the delivered result or the dismissal reaches
        // the activity before its result code is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun importedAccountListsTheFolderThroughSingleSignOn() {
        System.setProperty("nextcloud.sso.url", lib.server.baseUrl)
        System.setProperty("nextcloud.sso.user", lib.server.user)
        System.setProperty("nextcloud.sso.token", lib.server.appPassword)
        val name = AccountImporter.configuredAccount()!!.name
        val (code, data) = runImport(name)
        val imported = ImportSsoAccount().parseResult(code, data)!!
        val vm = MainViewModel(ctx)
        vm.onSsoAccountImported(imported)
        // The view model loads in the background, so the loop idles the main looper in 50 ms steps
        // for up to 20 s, until the three Photos images appear.
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.ui.value.imageHrefs.size != 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertEquals(3, vm.ui.value.imageHrefs.size)
        // The active account keeps the name of the SSO account that was chosen.
        assertEquals(name, NextcloudAccountStore(ctx).getActiveAccount()!!.ssoAccountName)
    }

    @Test
    fun withoutTheFilesAppTheImportIsCancelled() {
        // Passing null means no chooser answer is given, so the dialog is dismissed instead.
        val (code, data) = runImport(null)
        assertEquals(Activity.RESULT_CANCELED, code)
        assertNull(ImportSsoAccount().parseResult(code, data))
    }
}
