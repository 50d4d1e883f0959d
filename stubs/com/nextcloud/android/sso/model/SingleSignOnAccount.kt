/*
 * Stand-in for the Nextcloud Single Sign-On library (not served): the account the Files app
 * hands over.
 */
package com.nextcloud.android.sso.model

import java.io.Serializable

class SingleSignOnAccount(
    @JvmField val name: String,
    @JvmField val userId: String,
    @JvmField val token: String,
    @JvmField val url: String,
    @JvmField val type: String,
) : Serializable
