package dev.bradatix.ncarousel.data

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader

/** PROPFIND request body, response parsing and href helpers shared by both DAV accesses. */
object DavPropfind {
    val requestBodyXml: String =
        """<?xml version="1.0" encoding="UTF-8"?>
<d:propfind xmlns:d="DAV:" xmlns:oc="http://owncloud.org/ns">
  <d:prop><d:resourcetype/><d:getcontenttype/><d:getcontentlength/><d:getlastmodified/><oc:fileid/></d:prop>
</d:propfind>"""

    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")

    fun parse(xml: String): List<DavEntry> {
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val doc = factory.newDocumentBuilder().parse(InputSource(StringReader(xml)))
        val responses = doc.getElementsByTagNameNS("DAV:", "response")
        return (0 until responses.length).mapNotNull { i ->
            val r = responses.item(i) as Element
            val href = r.text("DAV:", "href") ?: return@mapNotNull null
            DavEntry(
                hrefDecoded = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8"),
                isCollection = r.getElementsByTagNameNS("DAV:", "collection").length > 0,
                contentType = r.text("DAV:", "getcontenttype"),
                contentLengthBytes = r.text("DAV:", "getcontentlength")?.toLongOrNull(),
                lastModified = r.text("DAV:", "getlastmodified"),
                fileId = r.text("http://owncloud.org/ns", "fileid")?.toLongOrNull(),
            )
        }
    }

    private fun Element.text(ns: String, name: String): String? =
        getElementsByTagNameNS(ns, name).item(0)?.textContent?.trim()?.takeIf { it.isNotEmpty() }

    /** Trailing slashes dropped, so a folder's href with or without one compares equal. */
    fun normalizeHref(href: String): String = href.trim().trimEnd('/')

    /**
     * The part of a files href after `/remote.php/dav/files/<user>/`, without slashes at the ends;
     * null when the href is outside that user's files or outside [underFolder].
     */
    fun hrefToRelativeUserPath(hrefDecoded: String, davUserId: String, underFolder: String = ""): String? {
        val prefix = "/remote.php/dav/files/$davUserId/"
        val path = normalizeHref(hrefDecoded) + "/"
        val at = path.indexOf(prefix)
        if (at < 0) return null
        val rel = path.substring(at + prefix.length).trim('/')
        val folder = underFolder.trim('/')
        if (folder.isNotEmpty() && rel != folder && !rel.startsWith("$folder/")) return null
        return rel
    }

    fun isImageHref(hrefDecoded: String, contentType: String?): Boolean =
        contentType?.startsWith("image/", ignoreCase = true) == true ||
            hrefDecoded.substringAfterLast('.', "").lowercase(Locale.ROOT) in imageExtensions
}

/** Epoch milliseconds of a DAV `getlastmodified` value (RFC 1123), or null when absent or unreadable. */
fun parseDavLastModifiedEpochMs(value: String?): Long? {
    val v = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    format.timeZone = TimeZone.getTimeZone("GMT")
    return runCatching { format.parse(v)?.time }.getOrNull()
}
