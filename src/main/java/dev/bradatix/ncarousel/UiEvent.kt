/*
 * Events the UI layer handles. Because UiEvent is a sealed interface, a when over it can cover all
 * five cases without an else branch.
 */
package dev.bradatix.ncarousel

import android.net.Uri

sealed interface UiEvent {
    data class OpenUrl(val url: String) : UiEvent
    data class SuggestBrowseRemoteFolder(val folderLabel: String) : UiEvent
    data class ShareImage(
        val uri: Uri,
        val mimeType: String,
        val chooserTitle: String,
    ) : UiEvent
    data object RequestSsoImport : UiEvent
    data object RequestIgnoreBatteryOptimizations : UiEvent
}
