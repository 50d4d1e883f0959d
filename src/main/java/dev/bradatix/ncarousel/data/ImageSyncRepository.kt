/*
 * Fetches the recursive image listing of an account's remote folder through the DAV access chosen
 * for that account. It stores the listing as a JSON array of hrefs with their metadata in a
 * per-account file and returns only the hrefs. Readers load that file back and get an empty list
 * when it is missing or unreadable; a failed sync leaves the previous file untouched.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.data.db.ImageHrefWithMeta
import java.io.File
import okhttp3.OkHttpClient

/** Lists the images of an account's remote folder and keeps the last listing with its metadata. */
class ImageSyncRepository(context: Context) {
    private val app = context.applicationContext

    /** Images no larger than [maxImageBytes] (no limit when not positive); the listing is stored on success. */
    suspend fun syncFromServer(http: OkHttpClient, account: NextcloudAccount, maxImageBytes: Long): Result<List<String>> =
        NextcloudDavAccessFactory.create(app, http, account)
            .listImageEntriesRecursive(account.remoteFolder, maxImageBytes)
            .map { entries ->
                val meta = entries.map { ImageHrefWithMeta(it.hrefDecoded, it.fileId, it.lastModified, it.contentLengthBytes) }
                // Written only inside map, so a failed listing never overwrites the file; a write
                // error here is thrown out of the function rather than turned into a failed
                // Result.
                fileFor(account.id).writeText(gson.toJson(meta), Charsets.UTF_8)
                meta.map { it.href }
            }

    fun readCachedHrefs(accountId: String): List<String> = readCachedHrefsWithMeta(accountId).map { it.href }

    fun readCachedHrefsWithMeta(accountId: String): List<ImageHrefWithMeta> {
        val file = fileFor(accountId)
        if (!file.exists()) return emptyList()
        // Corrupt JSON, or JSON that decodes to null, gives an empty list instead of an exception.
        return runCatching { gson.fromJson<List<ImageHrefWithMeta>>(file.readText(Charsets.UTF_8), listType) }.getOrNull().orEmpty()
    }

    fun clear(accountId: String) {
        fileFor(accountId).delete()
    }

    private fun fileFor(accountId: String): File = app.filesDir.resolve("ncarousel_sync.$accountId.json")

    private companion object {
        val gson = Gson()
        // The TypeToken keeps the generic element type, so Gson builds ImageHrefWithMeta objects
        // rather than maps.
        val listType = object : TypeToken<List<ImageHrefWithMeta>>() {}.type
    }
}
