/*
 * Runs the folder listing on the IO dispatcher, then passes the result to the callback back on the
 * caller's context.
 */
package dev.bradatix.ncarousel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.listRemoteChildFolders(relativePath: String, onResult: (Result<List<String>>) -> Unit) {
    val result = withContext(Dispatchers.IO) {
        listRemoteChildFoldersResult(relativePath)
    }
    onResult(result)
}
