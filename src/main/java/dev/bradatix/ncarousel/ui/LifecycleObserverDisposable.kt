/*
 * Undoes a lifecycle observer registration when a Compose DisposableEffect leaves composition, by
 * detaching the observer from the owner's lifecycle.
 */
package dev.bradatix.ncarousel.ui

import androidx.compose.runtime.DisposableEffectResult

class LifecycleObserverDisposable(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
