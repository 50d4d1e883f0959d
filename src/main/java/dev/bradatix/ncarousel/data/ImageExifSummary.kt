/*
 * Turns an image's raw bytes into an ordered list of localized EXIF text lines. formatLines parses
 * the bytes once into an ExifInterface and passes it to helpers: addLine appends straight to the
 * shared output list, while dimensionsLine and orientationLine return a line or null for
 * formatLines to append. Absent or blank tags yield no line.
 */
package dev.bradatix.ncarousel.data

import android.content.res.Resources
import androidx.exifinterface.media.ExifInterface
import dev.bradatix.ncarousel.R
import java.io.ByteArrayInputStream

object ImageExifSummary {

    /**
     * Always returns at least one line: the open-error message if parsing throws, the no-data
     * message if no tag produced a line, otherwise the field lines in the order they are added
     * below.
     */
    fun formatLines(res: Resources, bytes: ByteArray): List<String> {
        val exif =
            try {
                ExifInterface(ByteArrayInputStream(bytes))
            } catch (_: Exception) {
                // Any exception from parsing becomes this single error line instead of
                // propagating.
                return listOf(res.getString(R.string.exif_err_cannot_open))
            }
        val out = ArrayList<String>()
        addLine(exif, out, res, R.string.exif_label_datetime_original, ExifInterface.TAG_DATETIME_ORIGINAL)
        // Fall back to DateTime only when no original capture time was found.
        if (out.none { it.contains(res.getString(R.string.exif_label_datetime_original)) }) {
            addLine(exif, out, res, R.string.exif_label_datetime, ExifInterface.TAG_DATETIME)
        }
        addLine(exif, out, res, R.string.exif_label_make, ExifInterface.TAG_MAKE)
        addLine(exif, out, res, R.string.exif_label_model, ExifInterface.TAG_MODEL)
        addLine(exif, out, res, R.string.exif_label_exposure, ExifInterface.TAG_EXPOSURE_TIME)
        addLine(exif, out, res, R.string.exif_label_aperture, ExifInterface.TAG_F_NUMBER)
        addLine(exif, out, res, R.string.exif_label_iso, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY)
        addLine(exif, out, res, R.string.exif_label_focal, ExifInterface.TAG_FOCAL_LENGTH)
        addLine(exif, out, res, R.string.exif_label_focal_35mm, ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM)
        dimensionsLine(res, exif)?.let { out.add(it) }
        orientationLine(res, exif)?.let { out.add(it) }
        addLine(exif, out, res, R.string.exif_label_software, ExifInterface.TAG_SOFTWARE)
        addLine(exif, out, res, R.string.exif_label_artist, ExifInterface.TAG_ARTIST)
        addLine(exif, out, res, R.string.exif_label_copyright, ExifInterface.TAG_COPYRIGHT)
        // latLong is null unless the GPS tags are present; index 0 is latitude and 1 is longitude,
        // in decimal degrees.
        exif.latLong?.let { ll ->
            out.add(res.getString(R.string.exif_gps_line, ll[0], ll[1]))
        }
        if (out.isEmpty()) {
            out.add(res.getString(R.string.exif_none_found))
        }
        return out
    }

    private fun addLine(
        exif: ExifInterface,
        out: MutableList<String>,
        res: Resources,
        labelRes: Int,
        tag: String,
    ) {
        // Skips tags that are absent or only whitespace; the value is trimmed before formatting.
        val v = exif.getAttribute(tag)?.trim() ?: return
        if (v.isEmpty()) return
        out.add(res.getString(R.string.exif_field_line, res.getString(labelRes), v))
    }

    /**
     * Width comes from ImageWidth, else PixelXDimension, and height from ImageLength, else
     * PixelYDimension; the line is omitted only when both are null or blank, and a null side shows
     * as "?", e.g. width "4000" with no height gives "4000" and "?".
     */
    private fun dimensionsLine(res: Resources, exif: ExifInterface): String? {
        val w =
            exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
                ?: exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION)
        val h =
            exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
                ?: exif.getAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION)
        if (w.isNullOrBlank() && h.isNullOrBlank()) return null
        val big = w ?: "?"
        val small = h ?: "?"
        return res.getString(R.string.exif_dimensions_px, big, small)
    }

    private fun orientationLine(res: Resources, exif: ExifInterface): String? {
        // A missing orientation tag reads as ORIENTATION_UNDEFINED, which yields no line.
        val o =
            exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED,
            )
        if (o == ExifInterface.ORIENTATION_UNDEFINED) return null
        val key =
            when (o) {
                ExifInterface.ORIENTATION_NORMAL -> R.string.exif_orientation_normal
                ExifInterface.ORIENTATION_ROTATE_90 -> R.string.exif_orientation_rot90
                ExifInterface.ORIENTATION_ROTATE_180 -> R.string.exif_orientation_rot180
                ExifInterface.ORIENTATION_ROTATE_270 -> R.string.exif_orientation_rot270
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> R.string.exif_orientation_flip_h
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> R.string.exif_orientation_flip_v
                ExifInterface.ORIENTATION_TRANSPOSE -> R.string.exif_orientation_transpose
                ExifInterface.ORIENTATION_TRANSVERSE -> R.string.exif_orientation_transverse
                else -> null
            }
        // Values outside the eight known orientations are shown as their raw number, e.g. 9
        // becomes "9".
        val label = key?.let { res.getString(it) } ?: o.toString()
        return res.getString(R.string.exif_orientation_line, label)
    }
}
