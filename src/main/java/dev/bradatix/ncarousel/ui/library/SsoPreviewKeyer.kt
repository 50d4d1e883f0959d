/*
 * Builds the Coil cache key from account, file id and size, so each size of a preview is cached
 * separately; davUserId is not part of the key.
 */
package dev.bradatix.ncarousel.ui.library

import coil.key.Keyer
import coil.request.Options

class SsoPreviewKeyer : Keyer<SsoPreviewData> {
    override fun key(data: SsoPreviewData, options: Options): String =
        "sso-preview:${data.ssoAccountName}:${data.fileId}:${data.sizePx}"
}
