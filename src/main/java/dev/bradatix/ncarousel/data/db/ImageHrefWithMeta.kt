package dev.bradatix.ncarousel.data.db

/** One synced image: its DAV href and the metadata the server gave for it. */
data class ImageHrefWithMeta(
    val href: String,
    val fileId: Long? = null,
    val lastModified: String? = null,
    val contentLengthBytes: Long? = null,
)
