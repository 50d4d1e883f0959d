/*
 * Reports only the refreshed list's size, with the view model's carousel, to
 * CarouselStatusNotifications.maybeShowListRefreshed.
 */
package dev.bradatix.ncarousel

import android.app.Application
import dev.bradatix.ncarousel.data.CarouselStatusNotifications

internal fun MainViewModel.showListRefreshed(app: Application, hrefs: List<String>) {
    CarouselStatusNotifications.maybeShowListRefreshed(app, carousel, hrefs.size)
}
