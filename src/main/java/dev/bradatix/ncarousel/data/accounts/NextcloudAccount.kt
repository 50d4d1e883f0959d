package dev.bradatix.ncarousel.data.accounts

import java.util.UUID

data class NextcloudAccount(
    val id: String = UUID.randomUUID().toString(),
    val serverBaseUrl: String,
    val userId: String,
    val loginName: String,
    val appPassword: String,
    val remoteFolder: String = "Photos",
    val ssoAccountName: String? = null,
) {
    val usesSso: Boolean get() = !ssoAccountName.isNullOrBlank()

    /** "login@host", as the account menu lists it. */
    val displayName: String get() = loginName + "@" + serverBaseUrl.substringAfter("://")
}
