package dev.bradatix.ncarousel.data

import android.content.Context
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import okhttp3.OkHttpClient

/** Picks the DAV access an account signs in with: Single Sign-On or app password. */
object NextcloudDavAccessFactory {
    fun create(context: Context, http: OkHttpClient, account: NextcloudAccount): NextcloudDavAccess =
        if (account.usesSso) {
            SsoNextcloudDavAccess(context, account.ssoAccountName!!, account.userId)
        } else {
            NextcloudWebDavClient(http, account.serverBaseUrl, account.userId, account.loginName, account.appPassword)
        }
}
