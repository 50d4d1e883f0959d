/*
 * Turns one-shot UI events into Android side effects: opening a browser, launching the single
 * sign-on account import, requesting a battery optimization exemption, prompting for a folder, or
 * starting a share chooser. As a FlowCollector, it receives one call to emit per event, in the
 * order the flow delivers them. Results flow back through the view model, as a status message or a
 * refreshed battery status, or through the shared emptyListFolderPrompt state that the UI reads.
 * In that prompt, a blank folder label becomes "Photos".
 */
package dev.bradatix.ncarousel.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.R
import dev.bradatix.ncarousel.UiEvent
import kotlinx.coroutines.CoroutineScope

internal class UiEventCollector(
    private val context: Context,
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val ssoImportLauncher: androidx.activity.compose.ManagedActivityResultLauncher<
        Void?,
        com.nextcloud.android.sso.model.SingleSignOnAccount?
    >,
    private val emptyListFolderPrompt: MutableState<String?>,
) : kotlinx.coroutines.flow.FlowCollector<dev.bradatix.ncarousel.UiEvent> {
    override suspend fun emit(value: dev.bradatix.ncarousel.UiEvent) {
        when (value) {
                is UiEvent.OpenUrl -> ExternalBrowser.open(context, value.url)
                UiEvent.RequestSsoImport -> {
                    // The launch may throw, and runCatching catches any throwable. The failure is
                    // then shown as a status message, using the exception's message or, if that is
                    // null, its class's simple name.
                    val launch = runCatching {
                        ssoImportLauncher.launch(null)
                    }
                    launch.exceptionOrNull()?.let { error ->
                        viewModel.setStatusMessage(
                            context.getString(
                                R.string.msg_sso_import_failed_detail,
                                error.message ?: error.javaClass.simpleName,
                            ),
                        )
                    }
                }
                UiEvent.RequestIgnoreBatteryOptimizations -> {
                    dev.bradatix.ncarousel.data.BatteryOptimizationHelper.startExemptionRequest(
                        context,
                    )
                    // The status is re-read right after the request is started, not after the user
                    // returns from it.
                    viewModel.refreshBatteryOptimizationStatus()
                }
                is UiEvent.SuggestBrowseRemoteFolder ->
                    emptyListFolderPrompt.value = value.folderLabel.ifBlank { "Photos" }
                is UiEvent.ShareImage -> {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = value.mimeType
                        putExtra(Intent.EXTRA_STREAM, value.uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The URI is also put into clipData because the read-grant flag applies to
                        // an intent's data and clipData URIs. This lets the receiving app open the
                        // shared image.
                        clipData = ClipData.newUri(
                            context.contentResolver,
                            "image",
                            value.uri,
                        )
                    }
                    // Wrapping the intent in a chooser makes the system show the app picker with
                    // the given title each time, rather than going straight to a default handler.
                    context.startActivity(
                        Intent.createChooser(send, value.chooserTitle),
                    )
                }
            }
    }
}
