/*
 * Stand-in for the Nextcloud Single Sign-On library (not served): the exceptions this app catches.
 */
package com.nextcloud.android.sso.exceptions

open class SSOException(message: String, cause: Throwable? = null) : Exception(message, cause)

class NextcloudFilesAppNotInstalledException : SSOException("The Nextcloud Files app is not installed")

class NextcloudFilesAppAccountNotFoundException(name: String) : SSOException("No Nextcloud account named $name")

class AndroidGetAccountsPermissionNotGranted : SSOException("Permission GET_ACCOUNTS not granted")

class AccountImportCancelledException : SSOException("Account import cancelled")

class NextcloudHttpRequestFailedException(val statusCode: Int, cause: Throwable? = null) :
    SSOException("HTTP $statusCode", cause)
