/*
 * Part of the Coil stand-in: where fetched bytes came from and the source holding them.
 */
package coil.decode

import android.content.Context
import okio.BufferedSource

enum class DataSource { MEMORY_CACHE, MEMORY, DISK, NETWORK }

class ImageSource internal constructor(val source: BufferedSource)

object ImageSources {
    fun create(source: BufferedSource, context: Context): ImageSource = ImageSource(source)
}
