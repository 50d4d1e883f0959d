/*
 * Stand-in for the Nextcloud Single Sign-On library (not served): performs a request for an
 * imported account over HTTP against the account's server, signed with its user and token
 * (the Files app does this part on a phone).
 */
package com.nextcloud.android.sso.api

import android.content.Context
import com.google.gson.Gson
import com.nextcloud.android.sso.aidl.NextcloudRequest
import com.nextcloud.android.sso.exceptions.NextcloudHttpRequestFailedException
import com.nextcloud.android.sso.model.SingleSignOnAccount
import java.io.ByteArrayInputStream
import java.io.InputStream
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class Response(val body: InputStream)

class NextcloudAPI(context: Context, private val account: SingleSignOnAccount, gson: Gson) {
    private val http = OkHttpClient()

    fun performNetworkRequestV2(request: NextcloudRequest): Response {
        val bytes = request.requestBodyStream?.readBytes() ?: request.requestBody?.toByteArray(Charsets.UTF_8)
        val builder = Request.Builder()
            .url(account.url.trimEnd('/') + request.url)
            .header("Authorization", Credentials.basic(account.userId, account.token))
            .method(request.method, bytes?.toRequestBody() ?: if (request.method in setOf("PROPFIND", "PUT", "POST")) ByteArray(0).toRequestBody() else null)
        request.header.forEach { (name, values) -> values.forEach { builder.addHeader(name, it) } }
        http.newCall(builder.build()).execute().use { response ->
            if (response.code >= 400) throw NextcloudHttpRequestFailedException(response.code)
            return Response(ByteArrayInputStream(response.body?.bytes() ?: ByteArray(0)))
        }
    }

    fun close() {
        http.dispatcher.executorService.shutdown()
    }
}
