package dev.bradatix.ncarousel

import android.os.Looper
import androidx.activity.compose.OffscreenComposeHost
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the real MainActivity under Robolectric and drives its screen as a user would. */
class AppDriver {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host: OffscreenComposeHost get() = activity.composeHost!!

    fun texts(): List<String> = host.texts()

    /** Lets the main looper and the frames run until [done] holds, then until animations end. */
    fun settle(done: (List<String>) -> Boolean = { true }): List<String> {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            step()
            if (done(texts())) {
                repeat(60) { step() }
                return texts()
            }
            Thread.sleep(10)
        }
        error("Screen never matched: ${texts()}")
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        host.frame()
    }

    fun click(label: String, done: (List<String>) -> Boolean = { true }): List<String> {
        host.click(label)
        return settle(done)
    }

    fun type(field: String, text: String) = host.enterText(field, text)

    /** Opens a drawer route by its label; the drawer's menu button is on the home page. */
    fun open(route: String, done: (List<String>) -> Boolean): List<String> {
        if (runCatching { host.click("Menu") }.isFailure) {
            click("Back") { t -> "Next wallpaper now" in t }
            host.click("Menu")
        }
        settle()
        return click(route, done)
    }

    fun signIn(server: String, user: String, password: String, done: (List<String>) -> Boolean): List<String> {
        type("Server URL", server)
        type("Username", user)
        type("Password", password)
        return click("Save credentials", done)
    }

    fun screenshot(file: File) = file.apply { parentFile.mkdirs() }.writeBytes(host.renderPng())
}
