package dev.bradatix.ncarousel.ui.library

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import coil.request.SuccessResult
import dev.bradatix.ncarousel.MainUiState
import dev.bradatix.ncarousel.R
import java.util.Date
import okhttp3.Credentials

/** A server preview of [fileId] at [size] px, loaded with the app password; a placeholder until it arrives. */
@Composable
internal fun LibraryThumbnail(
    context: Context,
    serverUrl: String,
    loginName: String,
    password: String,
    fileId: Long?,
    size: Int,
    modifier: Modifier,
    showBreathingPlaceholder: Boolean = true,
    contentScale: ContentScale = ContentScale.Crop,
) {
    PreviewImage(context, fileId?.let { previewUrl(serverUrl, it, size) }, basicAuth(loginName, password), modifier, showBreathingPlaceholder, contentScale)
}

@Composable
internal fun LibraryThumbnail(
    ctx: Context,
    serverUrl: String,
    loginName: String,
    password: String,
    fileId: Long?,
    sizePx: Int,
    modifier: Modifier,
    showCurrentHighlight: Boolean,
) {
    LibraryThumbnail(ctx, serverUrl, loginName, password, fileId, sizePx, highlighted(modifier, showCurrentHighlight))
}

/** A row's thumbnail; Single Sign-On accounts load it through [SsoPreviewFetcher], others by URL. */
@Composable
internal fun LibraryThumbnail(
    ctx: Context,
    state: MainUiState,
    fileId: Long?,
    sizePx: Int,
    loadThumb: Boolean,
    modifier: Modifier,
    showCurrentHighlight: Boolean,
) {
    AccountPreview(ctx, state, fileId.takeIf { loadThumb }, sizePx, highlighted(modifier, showCurrentHighlight), true, ContentScale.Crop)
}

@Composable
private fun highlighted(modifier: Modifier, current: Boolean): Modifier =
    if (current) modifier.border(2.dp, MaterialTheme.colorScheme.primary) else modifier

/** The preview page's image, large, reporting its pixel size once loaded. */
@Composable
internal fun LibraryPreviewImage(
    ctx: Context,
    state: MainUiState,
    target: LibraryPreviewTarget,
    modifier: Modifier,
    contentScale: ContentScale,
    onImageSize: (IntSize) -> Unit,
) {
    AccountPreview(ctx, state, target.fileId, 2048, modifier, false, contentScale, onImageSize)
}

/** A preview for the active account: through [SsoPreviewFetcher] for Single Sign-On, else by URL with the app password. */
@Composable
private fun AccountPreview(
    ctx: Context,
    state: MainUiState,
    fileId: Long?,
    size: Int,
    modifier: Modifier,
    showPlaceholder: Boolean,
    contentScale: ContentScale,
    onImageSize: (IntSize) -> Unit = {},
) {
    val account = state.accounts.find { it.id == state.activeAccountId }
    val sso = account?.ssoAccountName
    when {
        fileId == null -> PreviewImage(ctx, null, emptyList(), modifier, showPlaceholder, contentScale)
        sso != null -> PreviewImage(ctx, SsoPreviewData(sso, account.userId, fileId, size), emptyList(), modifier, showPlaceholder, contentScale, onImageSize)
        else -> PreviewImage(
            ctx, previewUrl(state.serverUrl, fileId, size), basicAuth(state.loginName, state.password),
            modifier, showPlaceholder, contentScale, onImageSize,
        )
    }
}

private fun previewUrl(serverUrl: String, fileId: Long, size: Int): String =
    "${serverUrl.trimEnd('/')}/index.php/core/preview?fileId=$fileId&x=$size&y=$size&a=true"

private fun basicAuth(loginName: String, password: String): List<Pair<String, String>> =
    listOf("Authorization" to Credentials.basic(loginName, password))

@Composable
private fun PreviewImage(
    context: Context,
    data: Any?,
    headers: List<Pair<String, String>>,
    modifier: Modifier,
    showPlaceholder: Boolean,
    contentScale: ContentScale,
    onImageSize: (IntSize) -> Unit = {},
) {
    val bitmap by produceState<ImageBitmap?>(null, data) {
        if (data == null) return@produceState
        val request = ImageRequest.Builder(context).data(data).apply { headers.forEach { (n, v) -> addHeader(n, v) } }.build()
        val result = LibraryPreviewImageLoader.get(context).execute(request)
        value = (result as? SuccessResult)?.let { runCatching { org.jetbrains.skia.Image.makeFromEncoded(it.bytes).toComposeImageBitmap() }.getOrNull() }
    }
    val image = bitmap
    LaunchedEffect(image) { image?.let { onImageSize(IntSize(it.width, it.height)) } }
    if (image != null) {
        Image(image, contentDescription = stringResource(R.string.nc_library_preview_image), modifier = modifier, contentScale = contentScale)
    } else {
        Box(modifier.background(if (showPlaceholder) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.nc_library_thumb_placeholder), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Date, size and, for the current wallpaper, its place: the parts that are known. */
internal fun libraryMetaParts(ctx: Context, lastModifiedEpochMs: Long?, contentLengthBytes: Long?, placeLabel: String?): List<String> =
    listOfNotNull(
        lastModifiedEpochMs?.let { DateFormat.getDateFormat(ctx).format(Date(it)) },
        contentLengthBytes?.let { Formatter.formatShortFileSize(ctx, it) },
        placeLabel?.takeIf { it.isNotBlank() },
    )

internal fun librarySupportingLine(context: Context, folderLine: String, epochMs: Long?, lengthBytes: Long?, placeLabel: String?): String =
    (listOf(folderLine) + libraryMetaParts(context, epochMs, lengthBytes, placeLabel)).joinToString(" · ")

internal fun openPreview(
    previewTarget: MutableState<LibraryPreviewTarget?>,
    row: LibraryRow,
    carouselIndex: Int?,
    fileId: Long?,
    isExcluded: Boolean,
) {
    previewTarget.value = LibraryPreviewTarget(row.href, row.fileName, row.folderPath, carouselIndex, fileId, isExcluded)
}

/** A tap on the chosen sort flips its direction; another sort starts ascending. */
internal fun selectSortMode(sortMode: MutableState<LibrarySortMode>, sortAscending: MutableState<Boolean>, mode: LibrarySortMode) {
    if (sortMode.value == mode) {
        sortAscending.value = !sortAscending.value
    } else {
        sortMode.value = mode
        sortAscending.value = true
    }
}
