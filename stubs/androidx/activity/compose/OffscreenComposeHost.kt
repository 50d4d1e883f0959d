/*
 * Part of the androidx.activity.compose stand-in: there is no Android window here, so setContent
 * composes into an offscreen ImageComposeScene the size of the activity's display. The host
 * (a launcher or a test) renders it to a PNG, reads the text it shows and clicks or types into
 * it through the semantics tree, as a user would.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat

class OffscreenComposeHost internal constructor(activity: ComponentActivity, content: @Composable () -> Unit) {
    private val metrics = activity.resources.displayMetrics
    private var frameNanos = 0L
    private val scene = ImageComposeScene(metrics.widthPixels, metrics.heightPixels, Density(metrics.density), Dispatchers.Unconfined) {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalLifecycleOwner provides activity,
            content = content,
        )
    }

    /** Draws the next frame (16 ms later) and returns it as PNG bytes. */
    fun renderPng(): ByteArray = render().use { it.encodeToData(EncodedImageFormat.PNG)!!.bytes }

    /** Draws the next frame, so state changes are composed and laid out. */
    fun frame() = render().close()

    private fun render() = scene.render(frameNanos.also { frameNanos += 16_000_000L })

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach(::walk)
        }
        scene.semanticsOwners.forEach { walk(it.rootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Every text, field value and content description on screen, in layout order. */
    fun texts(): List<String> {
        frame()
        return nodes().flatMap { it.labels() }.filter { it.isNotBlank() }
    }

    /** Clicks the clickable element that shows [label] with the fewest other labels (the first of those). */
    fun click(label: String) {
        frame()
        val node = nodes().filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.labels().any { label in it } }
            .minByOrNull { it.labels().size }
            ?: error("Nothing clickable shows \"$label\" in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        frame()
    }

    /** Replaces the text of the first text field whose label or value contains [label]. */
    fun enterText(label: String, text: String) {
        frame()
        val node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsActions.SetText) != null && n.labels().any { label in it } }
            ?: error("No text field shows \"$label\" in ${texts()}")
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        frame()
    }

    fun close() = scene.close()
}
