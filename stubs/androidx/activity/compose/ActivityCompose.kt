/*
 * Stand-in for androidx.activity.compose (not served): setContent composes the activity's content
 * into an OffscreenComposeHost, and rememberLauncherForActivityResult starts activities for a
 * result through the ComponentActivity stand-in.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * The parent argument is ignored and no content view is set, unlike the library's setContent,
 * which installs a ComposeView composed under that parent.
 */
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    composeHost?.close()
    composeHost = OffscreenComposeHost(this, content)
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: () -> ((O) -> Unit),
) {
    fun launch(input: I) {
        val requestCode = activity.nextRequestCode++
        activity.resultCallbacks[requestCode] = { code, data -> onResult()(contract.parseResult(code, data)) }
        @Suppress("DEPRECATION")
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val current = rememberUpdatedState(onResult)
    return remember(contract) { ManagedActivityResultLauncher(activity, contract) { current.value } }
}
