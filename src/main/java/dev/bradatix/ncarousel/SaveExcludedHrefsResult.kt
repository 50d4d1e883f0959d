/*
 * Writes the given text, UTF-8 encoded, to a folder's excluded-hrefs file through the account's
 * WebDAV client, returning any thrown error as a failed Result.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.ExcludedHrefStore
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount

import kotlin.text.Charsets

internal suspend fun MainViewModel.saveExcludedHrefsResult(
    account: NextcloudAccount,
    folder: String,
    text: String,
): Result<Unit> =
    runCatching {
        val access = webDavClientFor(account)
        // getOrThrow stops here when the folder step fails, so no upload is attempted.
        access.ensureFolder(ExcludedHrefStore.remoteDirPath(folder)).getOrThrow()
        access.putFile(ExcludedHrefStore.remoteFilePath(folder), text.toByteArray(Charsets.UTF_8)).getOrThrow()
        Unit
    }
