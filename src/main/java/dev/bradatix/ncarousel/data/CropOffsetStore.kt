/*
 * Keeps crop offsets for one account in a single text file under the app's files directory, and
 * rewrites the whole file on every change. get, set and remove trim the href and then load the
 * current map through readAll and parse. set and remove hand the updated map to writeAll, which
 * serializes it or deletes the file once the map is empty. Each change is a read-modify-write of
 * the entire file.
 */
package dev.bradatix.ncarousel.data

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * File-backed crop-offset cache, keyed per account and href.
 *
 * File format:
 *   One entry per line:  `<href>\t<x>\t<y>`
 *   Lines starting with `#` are comments and ignored when parsing.
 *   [x] and [y] are decimal floats in [-1, 1].
 */
class CropOffsetStore(context: Context, private val accountId: String) {

    private val app = context.applicationContext
    /**
     * The account id goes straight into the file name, so each account reads and writes its own
     * file.
     */
    private val file: File = app.filesDir.resolve("ncarousel_crop_offsets.$accountId.txt")

    fun get(href: String): CropOffset {
        val cleanHref = href.trim()
        if (cleanHref.isEmpty()) return CropOffset.CENTER
        return readAll()[cleanHref] ?: CropOffset.CENTER
    }

    fun set(href: String, offset: CropOffset) {
        val cleanHref = href.trim()
        if (cleanHref.isEmpty()) return
        val clamped = offset.coerced()
        val all = readAll().toMutableMap()
        // Centered offsets are removed rather than stored, so the file holds only non-default
        // entries, and get falls back to CENTER for those hrefs.
        if (clamped.isCentered()) all.remove(cleanHref) else all[cleanHref] = clamped
        writeAll(all)
    }

    fun remove(href: String) {
        val cleanHref = href.trim()
        if (cleanHref.isEmpty()) return
        val all = readAll().toMutableMap()
        // The file is rewritten only when the href was actually present, so removing a missing key
        // touches nothing.
        if (all.remove(cleanHref) != null) writeAll(all)
    }

    /** Returns the full cache as a map in file order. */
    fun readAll(): Map<String, CropOffset> {
        if (!file.exists()) return emptyMap()
        return parse(file.readText(Charsets.UTF_8))
    }

    fun clear() {
        if (file.exists()) file.delete()
    }

    private fun writeAll(map: Map<String, CropOffset>) {
        file.parentFile?.mkdirs()
        // An empty map deletes the file instead of writing only the header, so readAll later
        // returns an empty map through its exists check.
        if (map.isEmpty()) {
            clear()
            return
        }
        file.writeText(serialize(map), Charsets.UTF_8)
    }

    companion object {
        const val EXPORT_HEADER = "# NCarousel crop offsets"

        /** Parse stored text into an href → offset map. */
        fun parse(text: String): Map<String, CropOffset> {
            val out = LinkedHashMap<String, CropOffset>()
            text.lineSequence().forEach { line ->
                val trimmed = line.trim()
                if (trimmed.isEmpty() || trimmed.startsWith("#")) return@forEach
                val parts = trimmed.split('\t')
                // Lines with fewer than three tab-separated fields, or with numbers that fail to
                // parse, are skipped without error. A later duplicate href overwrites the earlier
                // value but keeps the earlier position in the map.
                if (parts.size < 3) return@forEach
                val href = parts[0].trim()
                if (href.isEmpty()) return@forEach
                val x = parts[1].toFloatOrNull() ?: return@forEach
                val y = parts[2].toFloatOrNull() ?: return@forEach
                out[href] = CropOffset(x, y).coerced()
            }
            return out
        }

        fun serialize(map: Map<String, CropOffset>): String {
            if (map.isEmpty()) return "$EXPORT_HEADER\n"
            return buildString {
                append(EXPORT_HEADER).append('\n')
                // Entries are written sorted by href, so readAll's file order is alphabetical for
                // files produced here.
                map.entries
                    .sortedBy { it.key }
                    .forEach { (href, raw) ->
                        val o = raw.coerced()
                        append(href).append('\t')
                        append(formatBias(o.x)).append('\t')
                        append(formatBias(o.y)).append('\n')
                    }
            }
        }

        private fun formatBias(v: Float): String {
            // Fixed 4-decimal, locale stable so parsing works in any locale.
            return String.format(Locale.US, "%.4f", v)
        }
    }
}
