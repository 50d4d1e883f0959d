/*
 * Lists the child folders of a path after trimming whitespace and slashes, and catches any thrown
 * exception as a failure.
 */
package dev.bradatix.ncarousel

internal suspend fun MainViewModel.listRemoteChildFoldersResult(relativePath: String): Result<List<String>> {
    return runCatching { davAccessForBrowse().listChildFolders(relativePath.trim().trim('/')).getOrThrow() }
}
