package dev.bradatix.ncarousel.data

import android.content.Context
import java.io.File

/** Per-account set of hrefs left out of the carousel, with its text form for export and Nextcloud. */
class ExcludedHrefStore(context: Context, accountId: String) {
    private val file: File = context.applicationContext.filesDir.resolve("ncarousel_excluded_hrefs.$accountId.txt")

    fun read(): Set<String> = if (file.exists()) parse(file.readText(Charsets.UTF_8)) else emptySet()

    fun write(hrefs: Set<String>) {
        file.parentFile?.mkdirs()
        file.writeText(serialize(hrefs), Charsets.UTF_8)
    }

    /** Returns true when [href] is excluded afterwards. */
    fun toggle(href: String): Boolean {
        val set = read().toMutableSet()
        val nowExcluded = set.add(href) || !set.remove(href)
        write(set)
        return nowExcluded
    }

    fun clear() {
        if (file.exists()) file.delete()
    }

    companion object {
        const val HEADER = "# NCarousel excluded images"
        private const val REMOTE_DIR = ".ncarousel"
        private const val REMOTE_FILE = "excluded.txt"

        /** One href per line; blank lines and `#` comments are skipped. */
        fun parse(text: String): Set<String> =
            text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toCollection(LinkedHashSet())

        fun serialize(hrefs: Set<String>): String =
            buildString {
                append(HEADER).append('\n')
                hrefs.sorted().forEach { append(it).append('\n') }
            }

        fun filterActive(images: List<String>, excluded: Set<String>): List<String> =
            if (excluded.isEmpty()) images else images.filterNot { it in excluded }

        /** Folder beside the images that holds the exclusion file on Nextcloud. */
        fun remoteDirPath(folder: String): String = listOf(folder.trim().trim('/'), REMOTE_DIR).filter { it.isNotEmpty() }.joinToString("/")

        fun remoteFilePath(folder: String): String = remoteDirPath(folder) + "/" + REMOTE_FILE
    }
}
