/*
 * Holds the crop window's position as a per-axis bias clamped to [-1, 1], and cropOrigin turns one
 * axis's bias into a pixel origin.
 */
package dev.bradatix.ncarousel.data

import kotlin.math.roundToInt

/** Crop-frame bias per axis, in [-1, 1] with 0 meaning centered. */
data class CropOffset(val x: Float = 0f, val y: Float = 0f) {
    fun coerced(): CropOffset = CropOffset(x.coerceIn(-1f, 1f), y.coerceIn(-1f, 1f))

    /** Treat interior dead-zone as default crop so we do not persist no-op entries. */
    fun isCentered(epsilon: Float = 0.001f): Boolean =
        kotlin.math.abs(x) <= epsilon && kotlin.math.abs(y) <= epsilon

    companion object {
        val CENTER = CropOffset(0f, 0f)
    }
}

/** Convert bias in [-1, 1] to a crop origin inside [0, contentSize - viewSize]. */
fun cropOrigin(contentSize: Int, viewSize: Int, bias: Float): Int {
    val overflow = (contentSize - viewSize).coerceAtLeast(0)
    if (overflow == 0) return 0
    // For example, content 1200 and view 1000 give an overflow of 200, so bias 0.5 yields 100 *
    // 1.5 = 150, bias -1 yields 0 and bias 1 yields 200.
    return ((overflow / 2f) * (1f + bias.coerceIn(-1f, 1f))).roundToInt()
        .coerceIn(0, overflow)
}
