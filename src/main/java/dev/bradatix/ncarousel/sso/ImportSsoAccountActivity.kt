/*
 * Runs the Nextcloud single sign-on account pick as a screen with no UI of its own and reports the
 * outcome to its caller. onCreate starts the pick or a permission request that continues in
 * onRequestPermissionsResult, and the chooser's answer arrives in onActivityResult. On success the
 * account is serialized under "NextcloudSSO", the key ImportSsoAccount reads. The failure and
 * cancel paths shown here end in RESULT_CANCELED through finishCancelled, and some SSO errors are
 * first shown in a dialog.
 */
package dev.bradatix.ncarousel.sso

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.nextcloud.android.sso.AccountImporter
import com.nextcloud.android.sso.exceptions.AccountImportCancelledException
import com.nextcloud.android.sso.exceptions.AndroidGetAccountsPermissionNotGranted
import com.nextcloud.android.sso.exceptions.NextcloudFilesAppNotInstalledException
import com.nextcloud.android.sso.exceptions.SSOException

class ImportSsoAccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation, such as after rotation, the pick is not started again, so the chooser is
        // not launched twice.
        if (savedInstanceState != null) return
        try {
            // Opens the account chooser; its result arrives in onActivityResult.
            AccountImporter.pickNewAccount(this)
        } catch (e: AndroidGetAccountsPermissionNotGranted) {
            // The GET_ACCOUNTS permission is missing: ask for it, then pick the account.
            AccountImporter.requestAndroidAccountPermissionsAndPickAccount(this)
        } catch (e: NextcloudFilesAppNotInstalledException) {
            showErrorAndFinish(e)
        } catch (e: SSOException) {
            showErrorAndFinish(e)
        } catch (e: Throwable) {
            // Any other failure is only logged, and the caller sees a plain cancel.
            Log.e(TAG, e.message, e)
            finishCancelled()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Continues the account pick once the permission request returns.
            AccountImporter.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this
            )
        } catch (e: Throwable) {
            Log.e(TAG, e.message, e)
            finishCancelled()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Results of successful activities are handled by a callback function
            // called containing an SingleSignOnAccount object.
            try {
                AccountImporter.onActivityResult(requestCode, resultCode, data, this
                ) { account ->
                    setResult(
                        RESULT_OK,
                        Intent().putExtra("NextcloudSSO", account)
                    )
                    finish()
                }
            } catch (e: AccountImportCancelledException) {
                // User cancelled the authentication flow.
                finishCancelled()
            } catch (e: Throwable) {
                Log.e(TAG, e.message, e)
                finishCancelled()
            }
        } else when (requestCode) {
            // Reaction when the user backs out of the login flows
            4242, 4244 -> finishCancelled()
            4243 -> {
                try {
                    AccountImporter.handleFailedAuthRequest(this, data)
                } catch (e: SSOException) {
                    // If handling the failed request raises an SSOException, its message is shown
                    // before the activity cancels.
                    showErrorAndFinish(e)
                } catch (e: Throwable) {
                    Log.e(TAG, e.message, e)
                    finishCancelled()
                }
            }
            else -> finishCancelled()
        }
    }

    /**
     * The activity stays open while the dialog is up. Any dismissal, by OK or otherwise, calls
     * finishCancelled, so the caller gets the cancel only after the message has been shown.
     */
    private fun showErrorAndFinish(e: SSOException) {
        AlertDialog.Builder(this)
            .setMessage(e.message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finishCancelled() }
            .show()
    }

    /**
     * Common exit for the cancel paths; with RESULT_CANCELED, ImportSsoAccount.parseResult returns
     * null.
     */
    private fun finishCancelled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val TAG = "ImportSsoAccountActivity"
    }
}
