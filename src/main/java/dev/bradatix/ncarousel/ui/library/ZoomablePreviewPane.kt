/*
 * Shows the image fitted whole until framing is on and the caller has reported the image's pixel
 * size through onImageSize. From then on it draws a screen-shaped frame that the image covers.
 * Drags turn pixel movement into a new bias, which is passed to onCropOffsetChange; the caller
 * owns the offset and passes it back in as cropOffset.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import dev.bradatix.ncarousel.data.CropOffset
import kotlin.math.max
import kotlin.math.min

/**
 * The preview's image area. Off framing it shows the whole image; in framing mode it shows the
 * screen's frame filled by the image, placed by [cropOffset], and a drag moves the frame over it.
 */
@Composable
internal fun ZoomablePreviewPane(
    paneKey: Any,
    enabled: Boolean,
    cropOffset: CropOffset,
    onCropOffsetChange: (CropOffset) -> Unit,
    modifier: Modifier,
    content: @Composable (imageModifier: Modifier, contentScale: ContentScale, onImageSize: (IntSize) -> Unit) -> Unit,
) = key(paneKey) {
    // The surrounding key() holds this per paneKey, so a new pane starts at Zero and is shown
    // fitted until its own size arrives.
    var imageSize by remember { mutableStateOf(IntSize.Zero) }
    val onImageSize: (IntSize) -> Unit = { imageSize = it }
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // Framing waits for a real size because a Zero size would make the cover scale below
        // divide by zero.
        if (!enabled || imageSize == IntSize.Zero) {
            content(Modifier.fillMaxSize(), ContentScale.Fit, onImageSize)
            return@BoxWithConstraints
        }
        val metrics = LocalContext.current.resources.displayMetrics
        val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
        val maxW = constraints.maxWidth.toFloat()
        val maxH = constraints.maxHeight.toFloat()
        // This is the largest screen-shaped box in the pane. For example, a 1080x1500 px pane and
        // a screen ratio of 0.45 give min(1080, 675) = 675 by 1500.
        val frameW = min(maxW, maxH * screenRatio)
        val frameH = frameW / screenRatio
        // The larger scale makes the image fill both axes. A 4000x3000 image in that frame gets
        // max(0.169, 0.5) = 0.5, so it is drawn at 2000x1500.
        val cover = max(frameW / imageSize.width, frameH / imageSize.height)
        val imageW = imageSize.width * cover
        val imageH = imageSize.height * cover
        // The gesture block restarts only when imageW or imageH changes, so it reads the latest
        // offset through this state instead of a stale captured value.
        val offset by rememberUpdatedState(cropOffset)
        val density = LocalDensity.current
        Box(
            Modifier.size(with(density) { frameW.toDp() }, with(density) { frameH.toDp() })
                .clipToBounds()
                .pointerInput(imageW, imageH) {
                    detectDragGestures { change, drag ->
                        change.consume()
                        // Dragging the image right shows more of its left side.
                        val x = if (imageW > frameW) offset.x - drag.x * 2 / (imageW - frameW) else 0f
                        // The spare width (2000 - 675 = 1325 px) spans the bias range of 2, so a
                        // 132.5 px drag moves x by 0.2. An axis with no spare room stays at 0.
                        val y = if (imageH > frameH) offset.y - drag.y * 2 / (imageH - frameH) else 0f
                        onCropOffsetChange(CropOffset(x, y).coerced())
                    }
                },
        ) {
            // requiredSize lets the image overflow the frame, the bias places it, and clipToBounds
            // crops it. FillBounds does not distort because this box keeps the image's own ratio.
            content(
                Modifier.wrapContentSize(BiasAlignment(cropOffset.x, cropOffset.y), unbounded = true)
                    .requiredSize(with(density) { imageW.toDp() }, with(density) { imageH.toDp() }),
                ContentScale.FillBounds,
                onImageSize,
            )
        }
    }
}
