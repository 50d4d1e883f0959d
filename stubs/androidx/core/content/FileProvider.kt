/*
 * Stand-in for androidx.core's FileProvider (not served): serves the files under the app's
 * cache folder "shared/" (res/xml/file_paths) as content://<authority>/shared/<name>.
 */
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File

open class FileProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    private fun fileFor(uri: Uri): File {
        val file = context!!.cacheDir.resolve(uri.path!!.trimStart('/')).canonicalFile
        require(file.path.startsWith(context!!.cacheDir.resolve(DIR).canonicalPath)) { "Outside shared files" }
        return file
    }

    /**
     * The mode argument is ignored and the file always opens read-only, whereas the library
     * honours the requested mode.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileFor(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(file.name, file.length())) }
    }

    /**
     * This always returns null, whereas the library's FileProvider derives a MIME type from the
     * file extension.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        private const val DIR = "shared"

        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            require(file.canonicalPath.startsWith(context.cacheDir.resolve(DIR).canonicalPath)) { "Not a shared file: $file" }
            return Uri.Builder().scheme("content").authority(authority).appendPath(DIR).appendPath(file.name).build()
        }
    }
}
