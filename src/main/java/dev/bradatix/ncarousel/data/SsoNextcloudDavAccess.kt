package dev.bradatix.ncarousel.data

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.nextcloud.android.sso.AccountImporter
import com.nextcloud.android.sso.aidl.NextcloudRequest
import com.nextcloud.android.sso.api.NextcloudAPI
import com.nextcloud.android.sso.exceptions.NextcloudHttpRequestFailedException

import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.coroutineContext
import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * DAV access through the Nextcloud SSO client ([NextcloudAPI]).
 */
internal class SsoNextcloudDavAccess(
    context: Context,
    private val ssoAccountName: String,
    private val davUserId: String,
) : NextcloudDavAccess {
    private val app: Context = context.applicationContext

    override suspend fun verifyReachable(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            requestBytes(
                method = "PROPFIND",
                urlPath = filesDavPath(relativeFolder = "", collection = true),
                body = DavPropfind.requestBodyXml,
                headers = mapOf(
                    "Depth" to listOf("0"),
                    "Content-Type" to listOf("application/xml; charset=utf-8"),
                ),
            )
            Unit
        }
    }

    override suspend fun listChildFolders(relativeFolder: String): Result<List<String>> = withContext(Dispatchers.IO) {
        runCatching {
            val folder = relativeFolder.trim()
            val entries = propfindPath(
                path = filesDavPath(folder, collection = true),
                depth = "1",
                missingFolderIsEmpty = false,
                whereLabel = folder,
            )

            val selfHrefNorm = DavPropfind.normalizeHref(folderDavHref(folder))
            entries
                .filter { it.isCollection && DavPropfind.normalizeHref(it.hrefDecoded) != selfHrefNorm }
                .mapNotNull { child ->
                    DavPropfind.hrefToRelativeUserPath(child.hrefDecoded, davUserId, folder)
                }
                .distinct()
                .sortedBy { it.lowercase(Locale.ROOT) }
        }
    }

    override suspend fun listImageHrefsRecursive(
        remoteFolder: String,
        maxImageBytes: Long,
    ): Result<List<String>> = listImageEntriesRecursive(remoteFolder, maxImageBytes).map { entries ->
        entries.map { it.hrefDecoded }
    }

    override suspend fun listImageEntriesRecursive(
        remoteFolder: String,
        maxImageBytes: Long,
    ): Result<List<DavEntry>> = withContext(Dispatchers.IO) {
        try {
            Result.success(listImagesDepthOneWalk(remoteFolder.trim(), maxImageBytes))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Walk using Depth 1 from each collection: recurse into child folders and collect images
     * no larger than [maxImageBytes] (no limit when it is not positive).
     */
    private suspend fun listImagesDepthOneWalk(root: String, maxImageBytes: Long): List<DavEntry> {
        val acc = ArrayList<DavEntry>()
        val visited = mutableSetOf<String>()
        val startPath = filesDavPath(relativeFolder = root, collection = true)
        val rootLabel = if (root.isBlank()) "(account root)" else root
        visitPath(startPath, root = true, whereLabel = rootLabel, visited, maxImageBytes, acc)
        return acc
            .distinctBy { DavPropfind.normalizeHref(it.hrefDecoded) }
    }

    private suspend fun visitPath(
        path: String,
        root: Boolean,
        whereLabel: String,
        visited: MutableSet<String>,
        maxImageBytes: Long,
        acc: MutableList<DavEntry>,
    ) {
        coroutineContext.ensureActive()
        val norm = DavPropfind.normalizeHref(path)
        if (!visited.add(norm)) return
        // Brief pause before each non-root PROPFIND.
        if (!root) delay(100)
        val entries = propfindPath(
            path = path,
            depth = "1",
            missingFolderIsEmpty = !root,
            whereLabel = whereLabel,
        )
        for (entry in entries) {
            if (DavPropfind.normalizeHref(entry.hrefDecoded) == norm) continue
            if (entry.isCollection) {
                val childPath = collectionPathFromHref(entry.hrefDecoded)
                val childWhere = DavPropfind.hrefToRelativeUserPath(entry.hrefDecoded, davUserId)
                    ?.takeIf(String::isNotBlank)
                    ?: entry.hrefDecoded
                visitPath(
                    path = childPath,
                    root = false,
                    whereLabel = childWhere,
                    visited = visited,
                    maxImageBytes = maxImageBytes,
                    acc = acc,
                )
            } else if (DavPropfind.isImageHref(entry.hrefDecoded, entry.contentType)) {
                val sizeBytes = entry.contentLengthBytes
                val ok = maxImageBytes <= 0L ||
                    sizeBytes == null ||
                    sizeBytes <= maxImageBytes
                if (ok) {
                    acc.add(entry)
                }
            }
        }
    }

    override suspend fun downloadFile(hrefPath: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            requestBytes(method = "GET", urlPath = davPathFromHref(hrefPath))
        }
    }

    override suspend fun downloadRelativeFile(relativePath: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            val path = filesDavPath(relativeFolder = relativePath.trim(), collection = false)
            try {
                requestBytes(method = "GET", urlPath = path)
            } catch (e: NextcloudHttpRequestFailedException) {
                if (e.statusCode == 404) {
                    // A missing file is reported as NoSuchElementException.
                    throw NoSuchElementException("HTTP 404")
                }
                throw e
            }
        }
    }

    override suspend fun ensureFolder(relativeFolder: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val folder = relativeFolder.trim()
            if (folder.isEmpty()) return@runCatching Unit
            val path = filesDavPath(relativeFolder = folder, collection = false)
            try {
                requestBytes(method = "MKCOL", urlPath = path)
                Unit
            } catch (e: NextcloudHttpRequestFailedException) {
                // These statuses count as success.
                when (e.statusCode) {
                    200, 201, 204, 405, 409, 301, 302 -> Unit
                    else -> throw e
                }
            }
        }
    }

    override suspend fun putFile(
        relativePath: String,
        bytes: ByteArray,
        contentType: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val path = relativePath.trim()
            if (path.isEmpty()) throw IllegalArgumentException("Empty DAV path")
            requestBytes(
                method = "PUT",
                urlPath = filesDavPath(relativeFolder = path, collection = false),
                bodyBytes = bytes,
                contentType = contentType,
            )
            Unit
        }
    }

    suspend fun downloadPreview(fileId: Long, sizePx: Int): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            val url = "/index.php/core/preview?fileId=" + fileId + "&x=" + sizePx + "&y=" + sizePx + "&a=true"
            synchronized(lockFor(ssoAccountName)) {
                LibraryPreviewGate.withPermitBlocking {
                    requestBytesLocked(method = "GET", urlPath = url)
                }
            }
        }
    }

    private fun propfindPath(
        path: String,
        depth: String,
        missingFolderIsEmpty: Boolean,
        whereLabel: String,
    ): List<DavEntry> {
        val headers = mapOf(
            "Depth" to listOf(depth),
            "Content-Type" to listOf("application/xml; charset=utf-8"),
        )
        val xml = try {
            requestString(
                method = "PROPFIND",
                urlPath = path,
                body = DavPropfind.requestBodyXml,
                headers = headers,
            )
        } catch (e: NextcloudHttpRequestFailedException) {
            if (missingFolderIsEmpty && e.statusCode == 404) {
                return emptyList()
            }
            val label = whereLabel.ifBlank { "(account root)" }
            val hint = when (e.statusCode) {
                404 -> " Check the Remote folder value (same as in Nextcloud Files, no leading slash)."
                else -> ""
            }
            throw IllegalStateException("PROPFIND at \"$label\": HTTP ${e.statusCode}.$hint")
        }
        return DavPropfind.parse(xml)
    }

    private fun requestString(
        method: String,
        urlPath: String,
        body: String? = null,
        headers: Map<String, List<String>> = emptyMap(),
    ): String {
        val bytes = requestBytes(method = method, urlPath = urlPath, body = body, headers = headers)
        return String(bytes, Charsets.UTF_8)
    }

    private fun requestBytes(
        method: String,
        urlPath: String,
        body: String? = null,
        bodyBytes: ByteArray? = null,
        contentType: String? = null,
        headers: Map<String, List<String>> = emptyMap(),
    ): ByteArray {
        // Serialize requests per SSO account.
        synchronized(lockFor(ssoAccountName)) {
            return requestBytesLocked(method, urlPath, body, bodyBytes, contentType, headers)
        }
    }

    private fun requestBytesLocked(
        method: String,
        urlPath: String,
        body: String? = null,
        bodyBytes: ByteArray? = null,
        contentType: String? = null,
        headers: Map<String, List<String>> = emptyMap(),
    ): ByteArray {
        val api = apis.getOrPut(ssoAccountName) {
            val account = AccountImporter.getSingleSignOnAccount(app, ssoAccountName)
            NextcloudAPI(app, account, gson)
        }
        val encodedUrlPath = Uri.encode(urlPath, "/?&=")
        val builder = NextcloudRequest.Builder()
            .setMethod(method)
            .setUrl(encodedUrlPath)
        val finalHeaders = buildMap {
            putAll(headers)
            if (contentType != null) put("Content-Type", listOf(contentType))
        }
        if (finalHeaders.isNotEmpty()) builder.setHeader(finalHeaders)
        when {
            bodyBytes != null -> builder.setRequestBodyAsStream(ByteArrayInputStream(bodyBytes))
            body != null -> builder.setRequestBody(body)
        }
        return try {
            api.performNetworkRequestV2(builder.build()).body.use { it.readBytes() }
        } catch (e: NextcloudHttpRequestFailedException) {
            throw e
        } catch (e: Exception) {
            // Drop the cached client after a transport failure.
            apis.remove(ssoAccountName)?.close()
            throw e
        }
    }

    private fun folderDavHref(folder: String): String {
        val f = folder.trim()
        val pathInsideFiles = if (f.isEmpty()) "" else "$f/"
        return "/remote.php/dav/files/$davUserId/$pathInsideFiles"
    }

    private fun filesDavPath(relativeFolder: String, collection: Boolean): String {
        val rel = relativeFolder.trim()
        val tail = if (collection) "/" else ""
        val inside = if (rel.isEmpty()) tail else "/$rel$tail"
        return "/remote.php/dav/files/$davUserId$inside"
    }

    private fun collectionPathFromHref(hrefDecoded: String): String =
        davPathFromHref(hrefDecoded).trimEnd('/') + "/"

    private fun davPathFromHref(hrefPath: String): String {
        val h = hrefPath.trim()
        return when {
            h.startsWith("http://", ignoreCase = true) || h.startsWith("https://", ignoreCase = true) -> {
                Uri.parse(h).path?.takeIf { it.isNotBlank() } ?: throw IllegalStateException("Invalid DAV href")
            }
            h.startsWith("/") -> h
            else -> "/$h"
        }
    }

    companion object {
        private val gson = Gson()

        // One cached client per SSO account name.
        private val apis = ConcurrentHashMap<String, NextcloudAPI>()
        private val apiLocks = ConcurrentHashMap<String, Any>()

        private fun lockFor(accountName: String): Any = apiLocks.getOrPut(accountName) { Any() }

        fun closeCached(ssoAccountName: String) {
            val k = ssoAccountName.trim()
            if (k.isEmpty()) return
            val lock = lockFor(k)
            synchronized(lock) {
                apis.remove(k)?.close()
            }
        }
    }
}
