package dev.bradatix.ncarousel

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start (README): Robolectric is the host. It serves a folder of images from the
 * Nextcloud stand-in, starts MainActivity, and follows the app's own screens (sign-in, home,
 * library and a preview, settings, about), saving each to target/start/NN-name.png and printing what it shows.
 * Left out of `mvn test`; run it with `mvn -B test -Dtest=StartLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartLauncher {
    private var shot = 0

    private fun show(driver: AppDriver, name: String, texts: List<String>) {
        val file = File("target/start/%02d-%s.png".format(++shot, name))
        driver.screenshot(file)
        println("== $name ($file)\n" + texts.joinToString("\n") { "  $it" })
    }

    @Test
    fun start() {
        StandInLibrary().use { lib ->
            println("Nextcloud stand-in at ${lib.server.baseUrl}, user ${lib.server.user}, app password ${lib.server.appPassword}")
            val app = AppDriver()
            show(app, "sign-in", app.settle())
            val home = app.signIn(lib.server.baseUrl, lib.server.user, lib.server.appPassword) { t -> t.any { it.startsWith("3 images") } }
            show(app, "home", home)
            show(app, "library", app.open("Library") { t -> "Show filters" in t && t.any { it.endsWith(".png") } && "Image" !in t })
            show(app, "preview", app.click("Preview image") { t -> "Apply and next" in t && "Image" !in t })
            show(app, "settings", app.open("Settings") { t -> "Account" in t })
            show(app, "about", app.open("About") { t -> "Open source libraries" in t })
        }
    }
}
