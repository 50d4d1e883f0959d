/*
 * Writes image bytes into a "shared" folder under the cache directory, builds a content URI for
 * that file through the app's FileProvider authority, and picks a MIME type from the file
 * extension.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

/** Puts an image where the app's file provider serves it, for the share sheet. */
object ImageShareHelper {
    fun writeShareFile(context: Context, fileName: String, bytes: ByteArray): File {
        val dir = context.cacheDir.resolve("shared").apply { mkdirs() }
        // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg" and a blank name
        // becomes "image"; a file with that name is overwritten.
        val file = dir.resolve(fileName.substringAfterLast('/').ifBlank { "image" })
        file.writeBytes(bytes)
        return file
    }

    fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    fun mimeTypeForFileName(name: String): String =
        when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            "heic", "heif" -> "image/heif"
            "bmp" -> "image/bmp"
            else -> "image/*"
        }
}
