package dev.bradatix.ncarousel.data

import android.content.Context
import java.security.MessageDigest
import kotlin.random.Random

/**
 * Picks the next wallpaper per [OrderMode] and keeps the account's position (cursor, shuffled
 * order, recent picks). A pick only moves that position once [Pick.commitSuccess] is called.
 */
class WallpaperOrderEngine(context: Context, accountId: String) {
    private val prefs = context.applicationContext.getSharedPreferences("ncarousel_order.$accountId", Context.MODE_PRIVATE)

    /** [progress] reads "position/total" within the active pool. */
    class Pick(val href: String, val progress: String, private val commit: () -> Unit) {
        fun commitSuccess() = commit()
    }

    fun pickWallpaper(pool: List<String>, mode: OrderMode): Pick? {
        if (pool.isEmpty()) return null
        return when (mode) {
            OrderMode.SEQUENTIAL -> pickInOrder(pool, pool)
            OrderMode.SHUFFLE_ONCE, OrderMode.NO_REPEAT_SHUFFLE -> pickInOrder(pool, shuffledOrder(pool, mode))
            OrderMode.RANDOM -> pool.random().let { href -> Pick(href, "${pool.indexOf(href) + 1}/${pool.size}") { remember(href) } }
            OrderMode.SMART_RANDOM -> {
                // Leaves out the most recent picks, up to half the pool.
                val recent = recent().takeLast(pool.size / 2).toSet()
                val href = pool.filterNot { it in recent }.ifEmpty { pool }.random()
                Pick(href, "${pool.indexOf(href) + 1}/${pool.size}") { remember(href) }
            }
        }
    }

    /** Moves the position past [href], as if it had been picked in [mode]. */
    fun advancePast(href: String, pool: List<String>, mode: OrderMode) {
        val order = when (mode) {
            OrderMode.SHUFFLE_ONCE, OrderMode.NO_REPEAT_SHUFFLE -> shuffledOrder(pool, mode)
            else -> pool
        }
        val index = order.indexOf(href)
        if (index >= 0) prefs.edit().putInt(KEY_CURSOR, index + 1).apply()
        remember(href)
    }

    /** 1-based carousel positions for the ordered modes; random modes have none. */
    fun carouselIndices(pool: List<String>, mode: OrderMode): Map<String, Int> = when (mode) {
        OrderMode.SEQUENTIAL -> pool
        OrderMode.SHUFFLE_ONCE, OrderMode.NO_REPEAT_SHUFFLE -> shuffledOrder(pool, mode)
        else -> emptyList()
    }.withIndex().associate { (i, href) -> href to i + 1 }

    /** A new library starts every order from its beginning. */
    fun onLibraryFingerprintChanged(fingerprint: String) {
        if (prefs.getString(KEY_FINGERPRINT, null) == fingerprint) return
        prefs.edit().clear().putString(KEY_FINGERPRINT, fingerprint).apply()
    }

    private fun pickInOrder(pool: List<String>, order: List<String>): Pick {
        val cursor = prefs.getInt(KEY_CURSOR, 0)
        // A finished no-repeat round starts over with a new shuffle.
        val index = if (cursor >= order.size) 0 else cursor
        val reshuffle = cursor >= order.size && order !== pool
        val href = order[index]
        return Pick(href, "${index + 1}/${order.size}") {
            val edit = prefs.edit().putInt(KEY_CURSOR, index + 1)
            if (reshuffle && prefs.getString(KEY_MODE, null) == OrderMode.NO_REPEAT_SHUFFLE.name) {
                edit.putString(KEY_ORDER, (listOf(href) + order.filterNot { it == href }.shuffled()).joinToString(SEP))
            }
            edit.apply()
            remember(href)
        }
    }

    /** The stored shuffle, made again when the pool or the mode changed. */
    private fun shuffledOrder(pool: List<String>, mode: OrderMode): List<String> {
        val stored = prefs.getString(KEY_ORDER, null)?.split(SEP)?.filter { it.isNotEmpty() }.orEmpty()
        if (prefs.getString(KEY_MODE, null) == mode.name && stored.toSet() == pool.toSet() && stored.size == pool.size) {
            return stored
        }
        val order = pool.shuffled(Random(System.nanoTime()))
        prefs.edit().putString(KEY_ORDER, order.joinToString(SEP)).putString(KEY_MODE, mode.name).putInt(KEY_CURSOR, 0).apply()
        return order
    }

    private fun recent(): List<String> = prefs.getString(KEY_RECENT, null)?.split(SEP)?.filter { it.isNotEmpty() }.orEmpty()

    private fun remember(href: String) {
        val recent = (recent().filterNot { it == href } + href).takeLast(MAX_RECENT)
        prefs.edit().putString(KEY_RECENT, recent.joinToString(SEP)).apply()
    }

    companion object {
        private const val KEY_FINGERPRINT = "fingerprint"
        private const val KEY_CURSOR = "cursor"
        private const val KEY_ORDER = "order"
        private const val KEY_MODE = "order_mode"
        private const val KEY_RECENT = "recent"
        private const val SEP = "\u0000"
        private const val MAX_RECENT = 200

        /** Same for the same set of hrefs, in any order. */
        fun libraryFingerprint(hrefs: List<String>): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(hrefs.sorted().joinToString(SEP).toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
