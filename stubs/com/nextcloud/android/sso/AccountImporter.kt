/*
 * Stand-in for the Nextcloud Single Sign-On library (not served). There is no Files app here:
 * the account it would hand over is configured by the system properties nextcloud.sso.url,
 * nextcloud.sso.user and nextcloud.sso.token; without them the Files app counts as not installed.
 * Picking an account starts the Files app's chooser for a result (request code 4242); whoever
 * plays that app answers with the chosen account name (AccountManager.KEY_ACCOUNT_NAME).
 */
package com.nextcloud.android.sso

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.nextcloud.android.sso.exceptions.AccountImportCancelledException
import com.nextcloud.android.sso.exceptions.AndroidGetAccountsPermissionNotGranted
import com.nextcloud.android.sso.exceptions.SSOException
import com.nextcloud.android.sso.exceptions.NextcloudFilesAppAccountNotFoundException
import com.nextcloud.android.sso.exceptions.NextcloudFilesAppNotInstalledException
import com.nextcloud.android.sso.model.SingleSignOnAccount
import java.net.URI

fun interface IAccountAccessGranted {
    fun accountAccessGranted(account: SingleSignOnAccount)
}

object AccountImporter {
    const val CHOOSE_ACCOUNT_SSO = 4242
    const val REQUEST_AUTH_TOKEN_SSO = 4243
    const val REQUEST_GET_ACCOUNTS_PERMISSION = 4244
    const val ACTION_CHOOSE_ACCOUNT = "com.nextcloud.android.sso.CHOOSE_ACCOUNT"

    /** The account the Files app would offer, or null when none is configured. */
    fun configuredAccount(): SingleSignOnAccount? {
        val url = System.getProperty("nextcloud.sso.url")?.takeIf { it.isNotBlank() } ?: return null
        val user = System.getProperty("nextcloud.sso.user").orEmpty()
        val token = System.getProperty("nextcloud.sso.token").orEmpty()
        return SingleSignOnAccount("$user@${URI(url).host}", user, token, url, "nextcloud")
    }

    fun getSingleSignOnAccount(context: Context, accountName: String): SingleSignOnAccount {
        val account = configuredAccount() ?: throw NextcloudFilesAppNotInstalledException()
        if (account.name != accountName) throw NextcloudFilesAppAccountNotFoundException(accountName)
        return account
    }

    fun pickNewAccount(activity: Activity) {
        val account = configuredAccount() ?: throw NextcloudFilesAppNotInstalledException()
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            Intent(ACTION_CHOOSE_ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type),
            CHOOSE_ACCOUNT_SSO,
        )
    }

    fun requestAndroidAccountPermissionsAndPickAccount(activity: Activity) {
        activity.requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), REQUEST_GET_ACCOUNTS_PERMISSION)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity) {
        if (requestCode != REQUEST_GET_ACCOUNTS_PERMISSION) return
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) throw AndroidGetAccountsPermissionNotGranted()
        pickNewAccount(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callback: IAccountAccessGranted) {
        if (requestCode != CHOOSE_ACCOUNT_SSO) return
        val name = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) ?: throw AccountImportCancelledException()
        callback.accountAccessGranted(getSingleSignOnAccount(activity, name))
    }

    fun handleFailedAuthRequest(activity: Activity, data: Intent?) {
        throw SSOException(data?.getStringExtra("NextcloudSsoException") ?: "Access to the account was not granted")
    }
}
