package dev.bradatix.ncarousel.ui.library

/**
 * Identifies one preview: account, DAV user, file id and requested pixel size.
 */
data class SsoPreviewData(
    val ssoAccountName: String,
    val davUserId: String,
    val fileId: Long,
    val sizePx: Int,
)
