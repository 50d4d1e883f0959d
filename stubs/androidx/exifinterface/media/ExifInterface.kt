/*
 * Stand-in for androidx.exifinterface (not served): hands on to the platform's
 * android.media.ExifInterface, with the members this app calls.
 */
package androidx.exifinterface.media

import java.io.InputStream
import android.media.ExifInterface as PlatformExif

class ExifInterface(stream: InputStream) {
    private val exif = PlatformExif(stream)

    fun getAttribute(tag: String): String? = exif.getAttribute(tag)

    fun getAttributeInt(tag: String, defaultValue: Int): Int = exif.getAttributeInt(tag, defaultValue)

    /**
     * The platform fills a float array, so coordinates reach the caller with float precision,
     * while AndroidX's getLatLong reads them as doubles; with no location both give null.
     */
    val latLong: DoubleArray?
        get() = FloatArray(2).takeIf { exif.getLatLong(it) }?.let { doubleArrayOf(it[0].toDouble(), it[1].toDouble()) }

    companion object {
        const val TAG_DATETIME_ORIGINAL = PlatformExif.TAG_DATETIME_ORIGINAL
        const val TAG_DATETIME = PlatformExif.TAG_DATETIME
        const val TAG_MAKE = PlatformExif.TAG_MAKE
        const val TAG_MODEL = PlatformExif.TAG_MODEL
        const val TAG_EXPOSURE_TIME = PlatformExif.TAG_EXPOSURE_TIME
        const val TAG_F_NUMBER = PlatformExif.TAG_F_NUMBER
        // The platform reads tag 0x8827 under its older name.
        const val TAG_PHOTOGRAPHIC_SENSITIVITY = PlatformExif.TAG_ISO_SPEED_RATINGS
        const val TAG_FOCAL_LENGTH = PlatformExif.TAG_FOCAL_LENGTH
        const val TAG_FOCAL_LENGTH_IN_35MM_FILM = PlatformExif.TAG_FOCAL_LENGTH_IN_35MM_FILM
        const val TAG_SOFTWARE = PlatformExif.TAG_SOFTWARE
        const val TAG_ARTIST = PlatformExif.TAG_ARTIST
        const val TAG_COPYRIGHT = PlatformExif.TAG_COPYRIGHT
        const val TAG_IMAGE_WIDTH = PlatformExif.TAG_IMAGE_WIDTH
        const val TAG_IMAGE_LENGTH = PlatformExif.TAG_IMAGE_LENGTH
        const val TAG_PIXEL_X_DIMENSION = PlatformExif.TAG_PIXEL_X_DIMENSION
        const val TAG_PIXEL_Y_DIMENSION = PlatformExif.TAG_PIXEL_Y_DIMENSION
        const val TAG_ORIENTATION = PlatformExif.TAG_ORIENTATION
        const val ORIENTATION_UNDEFINED = PlatformExif.ORIENTATION_UNDEFINED
        const val ORIENTATION_NORMAL = PlatformExif.ORIENTATION_NORMAL
        const val ORIENTATION_ROTATE_90 = PlatformExif.ORIENTATION_ROTATE_90
        const val ORIENTATION_ROTATE_180 = PlatformExif.ORIENTATION_ROTATE_180
        const val ORIENTATION_ROTATE_270 = PlatformExif.ORIENTATION_ROTATE_270
        const val ORIENTATION_FLIP_HORIZONTAL = PlatformExif.ORIENTATION_FLIP_HORIZONTAL
        const val ORIENTATION_FLIP_VERTICAL = PlatformExif.ORIENTATION_FLIP_VERTICAL
        const val ORIENTATION_TRANSPOSE = PlatformExif.ORIENTATION_TRANSPOSE
        const val ORIENTATION_TRANSVERSE = PlatformExif.ORIENTATION_TRANSVERSE
    }
}
