/*
 * Throttles preview work: each caller takes a fair semaphore permit, then waits under a lock until
 * MIN_INTERVAL_MS has passed since the previous start and records its own start. The suspending
 * entry does the blocking acquire on the IO dispatcher before running the block, and both entries
 * release the permit in finally.
 */
package dev.bradatix.ncarousel.data

import android.os.SystemClock
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Process-wide throttle for Library previews: at most [MAX_CONCURRENT] run at once, and
 * consecutive starts are spaced by at least [MIN_INTERVAL_MS].
 */
internal object LibraryPreviewGate {
    const val MAX_CONCURRENT = 1
    const val MIN_INTERVAL_MS = 1000L

    /**
     * Fair, so waiting callers get the permit in arrival order.
     */
    private val permits = Semaphore(MAX_CONCURRENT, true)
    private val spacingLock = Any()
    @Volatile
    private var lastStartElapsedMs = 0L

    /**
     * Acquires a slot on [Dispatchers.IO] so blocking permit/spacing waits never sit on the caller
     * thread.
     */
    suspend fun <T> withPermit(block: suspend () -> T): T {
        withContext(Dispatchers.IO) {
            acquireBlocking()
        }
        return try {
            block()
        } finally {
            permits.release()
        }
    }

    /**
     * Blocking variant of [withPermit]; waits on the calling thread.
     */
    fun <T> withPermitBlocking(block: () -> T): T {
        acquireBlocking()
        return try {
            block()
        } finally {
            permits.release()
        }
    }

    private fun acquireBlocking() {
        permits.acquire()
        try {
            synchronized(spacingLock) {
                val now = SystemClock.elapsedRealtime()
                // Example: last start 5000, now 5400, so it sleeps 600 ms.
                val waitMs = (lastStartElapsedMs + MIN_INTERVAL_MS) - now
                if (waitMs > 0L) {
                    Thread.sleep(waitMs)
                }
                // Reads the clock again after sleeping, so the stamp is the real start time.
                lastStartElapsedMs = SystemClock.elapsedRealtime()
            }
        } catch (t: Throwable) {
            // Gives the permit back if the sleep is interrupted, so it is not lost.
            permits.release()
            throw t
        }
    }
}
