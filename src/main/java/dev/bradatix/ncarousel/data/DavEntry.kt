package dev.bradatix.ncarousel.data

/** One response of a PROPFIND multistatus. */
data class DavEntry(
    val hrefDecoded: String,
    val isCollection: Boolean,
    val contentType: String? = null,
    val contentLengthBytes: Long? = null,
    val lastModified: String? = null,
    val fileId: Long? = null,
)
