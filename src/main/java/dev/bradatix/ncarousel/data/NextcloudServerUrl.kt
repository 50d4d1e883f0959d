package dev.bradatix.ncarousel.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Normalizes user-entered Nextcloud server URLs to a canonical HTTPS origin + optional base path.
 * HTTPS is required; credentials, query and fragment are dropped.
 */
object NextcloudServerUrl {

    /**
     * @return normalized base URL without trailing slash, or a failure whose message is
     * "empty", "invalid" or "https_required".
     */
    fun normalizeHttpsBase(raw: String): Result<String> =
        runCatching {
            val trimmed = raw.trim()
            require(trimmed.isNotEmpty()) { "empty" }
            val withScheme =
                if (trimmed.contains("://")) trimmed else "https://$trimmed"
            val url = withScheme.trimEnd('/').toHttpUrlOrNull()
                ?: error("invalid")
            require(url.scheme.equals("https", ignoreCase = true)) { "https_required" }
            require(url.host.isNotBlank()) { "invalid" }

            val normalized =
                HttpUrl.Builder()
                    .scheme("https")
                    .host(url.host)
                    .apply {
                        val port = url.port
                        if (port != 443 && port != -1) {
                            port(port)
                        }
                    }
                    .apply {
                        url.pathSegments
                            .filter { it.isNotBlank() }
                            .forEach { addPathSegment(it) }
                    }
                    .build()

            normalized.toString().trimEnd('/')
        }
}
