/*
 * Downloads the excluded-href file for a remote folder through the account's WebDAV client. It
 * returns the raw text only when that text parses to a non-empty set, and otherwise turns the
 * outcome into a failure with a localized message.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.ExcludedHrefStore

internal suspend fun MainViewModel.fetchExcludedHrefsResult(
    active: dev.bradatix.ncarousel.data.accounts.NextcloudAccount,
    folder: String
): Result<String> {
    // A NoSuchElementException from the download is reported as a missing file. Any other error
    // reports its message, or its class name when the message is null.
    return webDavClientFor(active).downloadRelativeFile(ExcludedHrefStore.remoteFilePath(folder)).fold(
        onSuccess = { bytes ->
            val text = bytes.toString(Charsets.UTF_8)
            val set = ExcludedHrefStore.parse(text)
            if (set.isEmpty()) {
                // A file that downloads but parses to no entries is a failure, not an empty
                // success.
                Result.failure<String>(IllegalArgumentException(appStr(R.string.msg_excluded_import_empty)))
            } else {
                Result.success(text)
            }
        },
        onFailure = { err ->
            when (err) {
                is NoSuchElementException -> Result.failure<String>(
                    IllegalStateException(appStr(R.string.msg_excluded_nextcloud_missing))
                )
                else -> Result.failure<String>(
                    IllegalStateException(
                        appStr(R.string.msg_excluded_load_nextcloud_failed, err.message ?: err.javaClass.simpleName)
                    )
                )
            }
        }
    )
}
