/*
 * Writes a temporary folder tree of images and serves it through a NextcloudStandInServer, so
 * callers reach a running local server over TLS. The constructor fills the tree, points the JVM
 * trust store at the server's certificate and only then starts the server. href, account and
 * signIn derive paths and credentials from that running server. close stops the server and deletes
 * the tree, so every instance must be closed.
 */
package dev.bradatix.ncarousel

import android.content.Context
import dev.bradatix.ncarousel.data.CarouselPreferences
import dev.bradatix.ncarousel.data.accounts.NextcloudAccount
import dev.bradatix.ncarousel.data.accounts.NextcloudAccountStore
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import nextcloud.standin.NextcloudStandInServer

/** A stand-in server over a folder "Photos" with a.png, b.png, trip/c.png, a text file and one big image. */
class StandInLibrary : AutoCloseable {
    val root: File = Files.createTempDirectory("nc-root").toFile()
    val server: NextcloudStandInServer

    init {
        val photos = root.resolve("Photos").apply { mkdirs() }
        photos.resolve("a.png").writeBytes(png(0xff2060a0.toInt()))
        photos.resolve("b.png").writeBytes(png(0xffa02020.toInt()))
        photos.resolve("trip").mkdirs()
        photos.resolve("trip/c.png").writeBytes(png(0xff20a040.toInt()))
        photos.resolve("notes.txt").writeText("not an image")
        root.resolve("Empty").mkdirs()
        root.resolve("Big").mkdirs()
        // It holds 2 MiB of zero bytes, more than the 1 MiB limit used in the sync size test, so
        // that file is dropped there and listed when the limit is 0.
        root.resolve("Big/huge.png").writeBytes(ByteArray(2 * 1024 * 1024))
        // The host trusts the stand-in's certificate, as a phone trusts a real server's.
        System.setProperty("javax.net.ssl.trustStore", NextcloudStandInServer.trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        // The trust properties are set before anything connects, because the JVM's default SSL
        // context reads them once, when it is first created.
        server = NextcloudStandInServer(root).start()
    }

    /**
     * For example, href("Photos/a.png") gives /remote.php/dav/files/<user>/Photos/a.png, the same
     * form of href that the sync returns.
     */
    fun href(rel: String) = "/remote.php/dav/files/${server.user}/$rel"

    /**
     * By default it uses the Photos folder and the valid app password; callers pass another folder
     * or a wrong password to reach the error paths.
     */
    fun account(folder: String = "Photos", password: String = server.appPassword) =
        NextcloudAccount(serverBaseUrl = server.baseUrl, userId = server.user, loginName = server.user, appPassword = password, remoteFolder = folder)

    /** Signs [account] in as the active account and turns auto wallpaper on. */
    fun signIn(context: Context, account: NextcloudAccount = account()): NextcloudAccount {
        NextcloudAccountStore(context).upsert(account)
        CarouselPreferences(context).autoWallpaperEnabled = true
        return account
    }

    override fun close() {
        server.stop()
        root.deleteRecursively()
    }

    companion object {
        fun png(argb: Int): ByteArray {
            // Each file is a 40x30 image filled with one colour, so every image file holds real
            // PNG bytes.
            val img = BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB)
            for (x in 0 until 40) for (y in 0 until 30) img.setRGB(x, y, argb)
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }
    }
}
