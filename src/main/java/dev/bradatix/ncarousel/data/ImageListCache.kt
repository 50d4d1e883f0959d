/*
 * Keeps one account's image hrefs as a single NUL-separated UTF-8 file in internal storage; write,
 * read and clear for the same accountId share that file.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import java.io.File

class ImageListCache(
    context: Context,
    private val accountId: String,
) {
    private val app = context.applicationContext
    private val file: File = app.filesDir.resolve("ncarousel_image_hrefs.$accountId.cache")

    fun write(hrefs: List<String>) {
        file.parentFile?.mkdirs()
        // Overwrites the whole file; an embedded NUL becomes a space so it cannot split an entry.
        file.writeText(
            hrefs.joinToString(NUL_CHAR.toString()) { it.replace(NUL_CHAR, ' ') },
            Charsets.UTF_8,
        )
    }

    fun read(): List<String> {
        if (!file.exists()) return emptyList()
        val text = file.readText(Charsets.UTF_8)
        if (text.isEmpty()) return emptyList()
        // Empty entries are dropped, so an empty href that was written is not returned.
        return text.split(NUL_CHAR).filter { it.isNotEmpty() }
    }

    fun clear() {
        if (file.exists()) file.delete()
    }

    companion object {
        // Entries are separated by NUL, which is stripped from the entries themselves.
        private const val NUL_CHAR = '\u0000'
    }
}
