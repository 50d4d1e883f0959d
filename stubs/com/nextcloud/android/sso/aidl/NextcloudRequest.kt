/*
 * Stand-in for the Nextcloud Single Sign-On library (not served): one request for NextcloudAPI.
 */
package com.nextcloud.android.sso.aidl

import java.io.InputStream

class NextcloudRequest private constructor(
    val method: String,
    val url: String,
    val header: Map<String, List<String>>,
    val requestBody: String?,
    val requestBodyStream: InputStream?,
) {
    /**
     * Unlike the library's builder, this one has no setParameter, so query parameters must be
     * written into the URL.
     */
    class Builder {
        private var method = "GET"
        private var url = ""
        private var header: Map<String, List<String>> = emptyMap()
        private var body: String? = null
        private var stream: InputStream? = null

        fun setMethod(method: String): Builder = apply { this.method = method }
        fun setUrl(url: String): Builder = apply { this.url = url }
        fun setHeader(header: Map<String, List<String>>): Builder = apply { this.header = header }
        fun setRequestBody(body: String): Builder = apply { this.body = body }
        fun setRequestBodyAsStream(stream: InputStream): Builder = apply { this.stream = stream }
        fun build(): NextcloudRequest = NextcloudRequest(method, url, header, body, stream)
    }
}
