/*
 * Decodes image bytes, draws them on a black bitmap the size the wallpaper manager asks for, and
 * sets that bitmap on the chosen screens. The framing uses the crop mode from CarouselPreferences
 * plus an offset for content larger than the target. Any failure, from decoding to setBitmap,
 * comes back as a failed Result.
 */
package dev.bradatix.ncarousel.data

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Sets image bytes as the wallpaper of the chosen screens, framed per the crop mode setting. */
class WallpaperRepository(context: Context) {
    private val app = context.applicationContext

    fun setWallpaperFromImageBytes(
        bytes: ByteArray,
        target: WallpaperTarget,
        persistentCropOffsetPx: CropOffset = CropOffset.CENTER,
    ): Result<Unit> = runCatching {
        // decodeByteArray returns null for data it cannot read, which becomes a failure here.
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Not a decodable image")
        val wm = WallpaperManager.getInstance(app)
        val metrics = app.resources.displayMetrics
        // A desired size of 0 or less falls back to the display's pixel size.
        val width = wm.desiredMinimumWidth.takeIf { it > 0 } ?: metrics.widthPixels
        val height = wm.desiredMinimumHeight.takeIf { it > 0 } ?: metrics.heightPixels
        val framed = frame(source, width, height, CarouselPreferences(app).wallpaperCropMode, persistentCropOffsetPx)
        val flags = when (target) {
            WallpaperTarget.HOME_AND_LOCK -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
            WallpaperTarget.HOME_ONLY -> WallpaperManager.FLAG_SYSTEM
            WallpaperTarget.LOCK_ONLY -> WallpaperManager.FLAG_LOCK
        }
        wm.setBitmap(framed, null, true, flags)
        // Only the home-and-lock target records the current wallpapers.
        if (target == WallpaperTarget.HOME_AND_LOCK) LastAppliedWallpaperStore.recordCurrentWallpapers(app)
    }

    private fun frame(src: Bitmap, width: Int, height: Int, mode: WallpaperCropMode, offset: CropOffset): Bitmap {
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.BLACK)
        val scale = when (mode) {
            // COVER fills both sides, FIT shows the whole image with black bars, and CENTER keeps
            // the native size. On a 1080x2400 target, a 4000x3000 image under COVER scales by
            // max(0.27, 0.8) = 0.8 to 3200x2400, which is wider than the target, so cropOrigin
            // places it. Under FIT it scales by 0.27 to 1080x810, and top = (2400 - 810) / 2 =
            // 795.
            WallpaperCropMode.COVER -> max(width.toFloat() / src.width, height.toFloat() / src.height)
            WallpaperCropMode.FIT -> min(width.toFloat() / src.width, height.toFloat() / src.height)
            WallpaperCropMode.CENTER -> 1f
        }
        val w = (src.width * scale).roundToInt()
        val h = (src.height * scale).roundToInt()
        // Content larger than the screen is shifted by the offset; smaller content is centered.
        val left = if (w > width) -cropOrigin(w, width, offset.x) else (width - w) / 2
        val top = if (h > height) -cropOrigin(h, height, offset.y) else (height - h) / 2
        // The destination rect scales the source; parts outside the bitmap are clipped, and
        // uncovered parts stay black.
        canvas.drawBitmap(src, null, Rect(left, top, left + w, top + h), null)
        return out
    }
}
