package dev.bradatix.ncarousel.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Lightweight validation of a Nextcloud server root URL.
 */
class NextcloudServerProbe(private val http: OkHttpClient) {

    sealed class Outcome {
        data class Success(val ok: Ok) : Outcome()
        data class Error(val failure: Failure) : Outcome()
    }

    data class Ok(
        val productName: String,
        val versionString: String,
        val normalizedBaseUrl: String,
    )

    sealed class Failure {
        data object InvalidUrl : Failure()
        data object HttpsRequired : Failure()
        data object Unreachable : Failure()
        data object NotNextcloud : Failure()
        data object NotInstalled : Failure()
        data object Maintenance : Failure()
        data class Http(val code: Int) : Failure()
    }

    /**
     * Perform GET `{base}/status.php` and interpret the JSON payload.
     */
    suspend fun probe(rawServerUrl: String): Outcome =
        withContext(Dispatchers.IO) {
            val normalized = NextcloudServerUrl.normalizeHttpsBase(rawServerUrl)
            if (normalized.isFailure) {
                val ex = normalized.exceptionOrNull()
                val failure =
                    when (ex?.message.orEmpty()) {
                        "https_required" -> Failure.HttpsRequired
                        else -> Failure.InvalidUrl
                    }
                return@withContext Outcome.Error(failure)
            }
            val baseUrl = normalized.getOrThrow()
            try {
                val request =
                    Request.Builder()
                        .url("$baseUrl/status.php")
                        .get()
                        .header("Accept", "application/json")
                        .build()
                http.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        return@withContext Outcome.Error(Failure.Http(response.code))
                    }
                    val text = response.body?.string().orEmpty()
                    val root = JSONObject(text)
                    if (!root.has("installed") || !root.has("versionstring")) {
                        return@withContext Outcome.Error(Failure.NotNextcloud)
                    }
                    if (!root.optBoolean("installed", false)) {
                        return@withContext Outcome.Error(Failure.NotInstalled)
                    }
                    if (root.optBoolean("maintenance", false)) {
                        return@withContext Outcome.Error(Failure.Maintenance)
                    }
                    val product = root.optString("productname").ifBlank { "Nextcloud" }
                    val version = root.optString("versionstring").ifBlank { root.optString("version") }
                    return@withContext Outcome.Success(
                        Ok(
                            productName = product,
                            versionString = version,
                            normalizedBaseUrl = baseUrl,
                        ),
                    )
                }
            } catch (_: JSONException) {
                Outcome.Error(Failure.NotNextcloud)
            } catch (_: Exception) {
                Outcome.Error(Failure.Unreachable)
            }
        }
}
