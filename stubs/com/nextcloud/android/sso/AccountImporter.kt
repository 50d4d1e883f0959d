/*
 * Stand-in for the Nextcloud Single Sign-On library (not served). There is no Files app here:
 * the account it would hand over is configured by the system properties nextcloud.sso.url,
 * nextcloud.sso.user and nextcloud.sso.token; without them the Files app counts as not installed.
 */
package com.nextcloud.android.sso

import android.content.Context
import com.nextcloud.android.sso.exceptions.NextcloudFilesAppAccountNotFoundException
import com.nextcloud.android.sso.exceptions.NextcloudFilesAppNotInstalledException
import com.nextcloud.android.sso.model.SingleSignOnAccount
import java.net.URI

object AccountImporter {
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
}
