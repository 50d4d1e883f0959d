package dev.bradatix.ncarousel.data

/** WebDAV operations on one account's files, by app password or through Single Sign-On. */
interface NextcloudDavAccess {
    suspend fun verifyReachable(): Result<Unit>

    /** Child folders of [relativeFolder], as paths relative to the user's root. */
    suspend fun listChildFolders(relativeFolder: String): Result<List<String>>

    suspend fun listImageHrefsRecursive(remoteFolder: String, maxImageBytes: Long): Result<List<String>>

    suspend fun listImageEntriesRecursive(remoteFolder: String, maxImageBytes: Long): Result<List<DavEntry>>

    suspend fun downloadFile(hrefPath: String): Result<ByteArray>

    /** A missing file fails with [NoSuchElementException]. */
    suspend fun downloadRelativeFile(relativePath: String): Result<ByteArray>

    suspend fun ensureFolder(relativeFolder: String): Result<Unit>

    suspend fun putFile(
        relativePath: String,
        bytes: ByteArray,
        contentType: String = "text/plain; charset=utf-8",
    ): Result<Unit>
}
