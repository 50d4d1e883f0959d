/*
 * Caches image bytes under the app cache directory, one folder per account and one file per href.
 * Each put writes the file and then trims the folder back under the size cap by deleting the least
 * recently modified files first.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import java.io.File
import java.security.MessageDigest

/** Per-account image bytes on disk, keyed by href; the oldest files go once [maxMb] is passed (0: no cap). */
class WallpaperDiskCache(context: Context, accountId: String, private val maxMb: Int) {
    private val dir: File = context.applicationContext.cacheDir.resolve("ncarousel_wallpapers/$accountId")

    fun get(href: String): ByteArray? = fileFor(href).takeIf { it.isFile }?.readBytes()

    fun put(href: String, bytes: ByteArray) {
        dir.mkdirs()
        fileFor(href).writeBytes(bytes)
        trim()
    }

    fun clear() {
        dir.deleteRecursively()
    }

    private fun trim() {
        if (maxMb <= 0) return
        val files = dir.listFiles().orEmpty().sortedBy { it.lastModified() }.toMutableList()
        var total = files.sumOf { it.length() }
        // At least one file is always kept, even when it alone passes the cap: with a 1 MB cap, a
        // single 3 MB file stays.
        while (total > maxMb * 1024L * 1024L && files.size > 1) {
            val oldest = files.removeAt(0)
            total -= oldest.length()
            oldest.delete()
        }
    }

    private fun fileFor(href: String): File {
        // Hashing gives a fixed-length hex file name no matter which characters the href contains.
        val digest = MessageDigest.getInstance("SHA-256").digest(href.toByteArray(Charsets.UTF_8))
        return dir.resolve(digest.joinToString("") { "%02x".format(it) })
    }

    companion object {
        /** Clears every account's cache. */
        fun clearAll(context: Context) {
            context.applicationContext.cacheDir.resolve("ncarousel_wallpapers").deleteRecursively()
        }
    }
}
