/*
 * Lists, reads and writes files over WebDAV under the per-user root
 * "/remote.php/dav/files/<davUserPath>", sending HTTP basic auth on every request. Each public
 * method moves to Dispatchers.IO and wraps its work in runCatching, so HTTP and parse errors come
 * back as a failed Result instead of being thrown. All requests go through execute, which builds
 * the URL, adds the auth and optional Depth headers, and throws HttpStatusException for any
 * non-2xx status. propfind adds the XML body and DavPropfind.parse on top of execute, and the
 * listing methods filter the DavEntry lists it returns.
 */
package dev.bradatix.ncarousel.data

import android.net.Uri
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** DAV access by login name and app password (HTTP basic auth) over OkHttp. */
class NextcloudWebDavClient(
    private val http: OkHttpClient,
    private val serverBaseUrl: String,
    private val davUserPath: String,
    private val username: String,
    private val password: String,
) : NextcloudDavAccess {
    /**
     * davUserPath is inserted as given, so a davUserPath of u1 gives "/remote.php/dav/files/u1";
     * every relative path below is joined onto this root.
     */
    private val filesRoot = "/remote.php/dav/files/$davUserPath"

    override suspend fun verifyReachable(): Result<Unit> = withContext(Dispatchers.IO) {
        // A depth-0 PROPFIND of the root alone; its entries are thrown away, so success only means
        // the server answered 2xx and the reply parsed.
        runCatching { propfind("$filesRoot/", "0"); Unit }
    }

    override suspend fun listChildFolders(relativeFolder: String): Result<List<String>> = withContext(Dispatchers.IO) {
        runCatching {
            // Strips spaces and slashes so " /Photos/ " and "Photos" name the same folder; an
            // empty result means the files root.
            val folder = relativeFolder.trim().trim('/')
            // A depth-1 reply also lists the folder itself, so its normalized href is kept here to
            // drop that entry.
            val self = DavPropfind.normalizeHref(folderPath(folder))
            // Entries that hrefToRelativeUserPath maps to null are dropped; duplicates are removed
            // and names sorted case-insensitively under Locale.ROOT.
            propfind(folderPath(folder), "1")
                .filter { it.isCollection && DavPropfind.normalizeHref(it.hrefDecoded) != self }
                .mapNotNull { DavPropfind.hrefToRelativeUserPath(it.hrefDecoded, davUserPath, folder) }
                .distinct()
                .sortedBy { it.lowercase(Locale.ROOT) }
        }
    }

    override suspend fun listImageHrefsRecursive(remoteFolder: String, maxImageBytes: Long): Result<List<String>> =
        listImageEntriesRecursive(remoteFolder, maxImageBytes).map { list -> list.map { it.hrefDecoded } }

    /** Depth-1 walk from [remoteFolder]; images above [maxImageBytes] are left out when it is positive. */
    override suspend fun listImageEntriesRecursive(remoteFolder: String, maxImageBytes: Long): Result<List<DavEntry>> =
        withContext(Dispatchers.IO) {
            // Breadth-first walk with one depth-1 PROPFIND per folder; subfolders found are queued
            // for their own request.
            runCatching {
                val out = ArrayList<DavEntry>()
                val pending = ArrayDeque(listOf(folderPath(remoteFolder.trim().trim('/'))))
                // Keyed on the normalized href, so a folder reached under two spellings is only
                // listed once.
                val visited = HashSet<String>()
                while (pending.isNotEmpty()) {
                    val path = pending.removeFirst()
                    if (!visited.add(DavPropfind.normalizeHref(path))) continue
                    for (e in propfind(path, "1")) {
                        if (DavPropfind.normalizeHref(e.hrefDecoded) == DavPropfind.normalizeHref(path)) continue
                        // Files are kept when the cap is 0 or negative, or their size is at most
                        // the cap; a missing length counts as 0 and always passes. With a cap of
                        // 5000000, a 6000000-byte image is skipped.
                        if (e.isCollection) {
                            // The trailing slash matches the collection form that folderPath
                            // produces.
                            pending.add(DavPropfind.normalizeHref(e.hrefDecoded) + "/")
                        } else if (DavPropfind.isImageHref(e.hrefDecoded, e.contentType) &&
                            (maxImageBytes <= 0L || (e.contentLengthBytes ?: 0L) <= maxImageBytes)
                        ) {
                            out.add(e)
                        }
                    }
                }
                out
            }
        }

    override suspend fun downloadFile(hrefPath: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        // hrefPath is a server-absolute href, such as one from listImageHrefsRecursive, not a path
        // under the user root.
        runCatching { execute("GET", hrefPath.trim(), null) }
    }

    override suspend fun downloadRelativeFile(relativePath: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            try {
                execute("GET", "$filesRoot/${relativePath.trim().trim('/')}", null)
            } catch (e: HttpStatusException) {
                // A 404 becomes NoSuchElementException so callers can tell a missing file from
                // other HTTP errors.
                if (e.code == 404) throw NoSuchElementException("HTTP 404") else throw e
            }
        }
    }

    /** Creates each missing folder on the path; an existing one (405) is fine. */
    override suspend fun ensureFolder(relativeFolder: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            var path = filesRoot
            // Parents are created before children: "a/b" sends MKCOL for ".../a" and then
            // ".../a/b". A blank path sends nothing and succeeds.
            for (segment in relativeFolder.trim().trim('/').split('/').filter { it.isNotEmpty() }) {
                path += "/$segment"
                try {
                    execute("MKCOL", path, null)
                } catch (e: HttpStatusException) {
                    if (e.code != 405) throw e
                }
            }
        }
    }

    override suspend fun putFile(relativePath: String, bytes: ByteArray, contentType: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val rel = relativePath.trim().trim('/')
                // Rejected so a PUT can never target the files root itself.
                if (rel.isEmpty()) throw IllegalArgumentException("Empty DAV path")
                execute("PUT", "$filesRoot/$rel", bytes.toRequestBody(contentType.toMediaType()))
                Unit
            }
        }

    private fun folderPath(folder: String): String = if (folder.isEmpty()) "$filesRoot/" else "$filesRoot/$folder/"

    private fun propfind(path: String, depth: String): List<DavEntry> {
        val body = DavPropfind.requestBodyXml.toRequestBody("application/xml; charset=utf-8".toMediaType())
        return DavPropfind.parse(String(execute("PROPFIND", path, body, depth), Charsets.UTF_8))
    }

    private fun execute(method: String, path: String, body: RequestBody?, depth: String? = null): ByteArray {
        // Uri.encode keeps "/" but escapes everything else, so "My Pics" becomes "My%20Pics";
        // paths passed in must therefore be decoded, not already escaped.
        val request = Request.Builder()
            .url(serverBaseUrl.trimEnd('/') + Uri.encode(path, "/"))
            .header("Authorization", Credentials.basic(username, password))
            .method(method, body)
            .apply { if (depth != null) header("Depth", depth) }
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpStatusException(response.code, "$method $path: HTTP ${response.code}")
            // The whole body is read into memory; a missing body gives an empty array.
            return response.body?.bytes() ?: ByteArray(0)
        }
    }

    /** A DAV request answered with a status outside 2xx. */
    class HttpStatusException(val code: Int, message: String) : IOException(message)
}
