/*
 * Reads the EXIF GPS position from image bytes and turns it into a place label by trying up to
 * three reverse geocoders in the order the preferences give. Each geocoder is wrapped in a lambda
 * that yields null when its switch is off. The loop takes the first non-blank answer, and any
 * exception from a lookup counts as no answer. Both web geocoders go through one GET helper on the
 * shared OkHttp client, and every lookup runs synchronously, including the network calls.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import android.location.Geocoder
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A place name for the GPS position in an image's EXIF, from the enabled geocoders in the chosen
 * order; the coordinates when none answers, and "" when the image has no position.
 */
object ImageExifPlaceLabel {
    fun fromImageBytes(context: Context, bytes: ByteArray, prefs: CarouselPreferences): String {
        val latLong = ExifInterface(ByteArrayInputStream(bytes)).latLong ?: return ""
        val (lat, lon) = latLong[0] to latLong[1]
        // Lambdas, so a geocoder is only called when the loop reaches it; later ones are skipped
        // once an earlier one answers.
        val platform = { if (prefs.geocoderPlatformEnabled) platformLabel(context, lat, lon) else null }
        val nominatim = { if (prefs.geocoderNominatimEnabled) nominatimLabel(context, prefs.nominatimBaseUrl, lat, lon) else null }
        val photon = { if (prefs.geocoderPhotonEnabled) photonLabel(context, prefs.photonBaseUrl, lat, lon) else null }
        val order = when (prefs.geocoderOrderMode) {
            GeocoderOrderMode.PLATFORM_FIRST -> listOf(platform, nominatim, photon)
            // Both web-first orders put the other web service second and the platform geocoder
            // last.
            GeocoderOrderMode.NOMINATIM_FIRST -> listOf(nominatim, photon, platform)
            GeocoderOrderMode.PHOTON_FIRST -> listOf(photon, nominatim, platform)
        }
        for (lookup in order) {
            // runCatching turns a failed lookup, such as an HTTP error or bad JSON, into null, and
            // a blank label is dropped the same way, so the next lookup is tried.
            runCatching(lookup).getOrNull()?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        // Fallback when no geocoder answered: for example, 48.8584 and 2.2945 give "48.85840,
        // 2.29450". Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.5f, %.5f", lat, lon)
    }

    @Suppress("DEPRECATION")
    private fun platformLabel(context: Context, lat: Double, lon: Double): String? {
        if (!Geocoder.isPresent()) return null
        val address = Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1)?.firstOrNull() ?: return null
        // A missing locality or country is dropped; if both are missing, the result is an empty
        // string, which the loop treats as no answer.
        return listOfNotNull(address.locality, address.countryName).joinToString(", ")
    }

    private fun nominatimLabel(context: Context, baseUrl: String, lat: Double, lon: Double): String? {
        val url = (baseUrl.trimEnd('/') + "/reverse").toHttpUrl().newBuilder()
            .addQueryParameter("format", "jsonv2")
            .addQueryParameter("lat", lat.toString())
            .addQueryParameter("lon", lon.toString())
            .build()
        // optString yields an empty string when display_name is absent, and the loop then moves
        // on.
        return JSONObject(get(context, url.toString())).optString("display_name")
    }

    private fun photonLabel(context: Context, baseUrl: String, lat: Double, lon: Double): String? {
        val url = (baseUrl.trimEnd('/') + "/reverse").toHttpUrl().newBuilder()
            .addQueryParameter("lat", lat.toString())
            .addQueryParameter("lon", lon.toString())
            .build()
        val features: JSONArray = JSONObject(get(context, url.toString())).optJSONArray("features") ?: return null
        val p = features.optJSONObject(0)?.optJSONObject("properties") ?: return null
        // Empty properties are skipped and duplicates removed: for example, name and city both
        // "Paris" with country "France" give "Paris, France".
        return listOf("name", "city", "country").mapNotNull { key -> p.optString(key).takeIf { it.isNotEmpty() } }.distinct().joinToString(", ")
    }

    private fun get(context: Context, url: String): String {
        val request = Request.Builder().url(url).header("User-Agent", "NCarousel").build()
        // use closes the response on every path. A non-2xx status makes check throw
        // IllegalStateException, and a missing body becomes an empty string that the JSON parser
        // then rejects; fromImageBytes catches both.
        HttpClientProvider.create(context).newCall(request).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            return response.body?.string().orEmpty()
        }
    }
}
