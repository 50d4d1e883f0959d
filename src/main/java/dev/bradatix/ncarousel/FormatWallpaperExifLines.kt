/*
 * Turns wallpaper image bytes into EXIF summary text lines using app resources.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.ImageExifSummary

internal fun formatWallpaperExifLines(app: Application, bytes: ByteArray): List<String> =
    ImageExifSummary.formatLines(app.resources, bytes)
