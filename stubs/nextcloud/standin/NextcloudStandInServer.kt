/*
 * Stand-in for a Nextcloud server (none can be had here): serves a folder of files on disk to
 * one user over HTTPS on 127.0.0.1 (the app refuses plain HTTP), with status.php, Login Flow v2 (start, login page, poll) and WebDAV
 * PROPFIND (Depth 0/1), GET, PUT, MKCOL and DELETE under /remote.php/dav/files/<user>/ and
 * previews by file id (the image itself, unscaled), all behind basic auth with the app password.
 * Its certificate is made once per JVM with the JDK's keytool; a host that talks to it trusts
 * [trustStore] (javax.net.ssl.trustStore, password "changeit").
 * Run: main() with the system properties standin.folder, standin.port, standin.user and
 * standin.password (see the README).
 */
package nextcloud.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class NextcloudStandInServer(
    private val root: File,
    port: Int = 0,
    val user: String = "alice",
    val appPassword: String = "app-password",
) {
    /** Serves connections in parallel, as a real server does (the app loads thumbnails side by side). */
    private val threads = Executors.newCachedThreadPool()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext)
        executor = threads
    }
    private val davPrefix = "/remote.php/dav/files/$user"

    /** Login Flow v2 tokens; a token is answered once its login page has been visited. */
    private val loginFlows = ConcurrentHashMap<String, Boolean>()

    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> ex.use { handle(it) } }
    }

    fun start(): NextcloudStandInServer = apply { server.start() }

    fun stop() {
        server.stop(0)
        threads.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        when {
            path == "/status.php" -> send(ex, 200, """{"installed":true,"maintenance":false,"needsDbUpgrade":false,"version":"30.0.0.0","versionstring":"30.0.0","productname":"Nextcloud"}""", "application/json")
            path == "/index.php/login/v2" && ex.requestMethod == "POST" -> {
                val token = UUID.randomUUID().toString()
                // Tokens stay until polled, while Nextcloud drops a login flow after 20 minutes.
                loginFlows[token] = false
                send(ex, 200, """{"poll":{"token":"$token","endpoint":"$baseUrl/index.php/login/v2/poll"},"login":"$baseUrl/index.php/login/v2/flow/$token"}""", "application/json")
            }
            path.startsWith("/index.php/login/v2/flow/") -> {
                val token = path.substringAfterLast('/')
                if (loginFlows.replace(token, true) == null) return send(ex, 404, "")
                send(ex, 200, "<html><body>Signed in as $user</body></html>", "text/html")
            }
            path == "/index.php/login/v2/poll" -> {
                val token = String(ex.requestBody.readBytes()).split('&').map { it.split('=', limit = 2) }
                    .firstOrNull { it[0] == "token" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
                if (token == null || loginFlows[token] != true) return send(ex, 404, "")
                loginFlows.remove(token)
                send(ex, 200, """{"server":"$baseUrl","loginName":"$user","appPassword":"$appPassword"}""", "application/json")
            }
            path.startsWith("/remote.php/dav/files/") -> dav(ex, path)
            path == "/index.php/core/preview" -> preview(ex)
            else -> send(ex, 404, "")
        }
    }

    private fun authorized(ex: HttpExchange): Boolean {
        val header = ex.requestHeaders.getFirst("Authorization") ?: return false
        if (!header.startsWith("Basic ")) return false
        return String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim())) == "$user:$appPassword"
    }

    private fun dav(ex: HttpExchange, rawPath: String) {
        if (!authorized(ex)) {
            ex.responseHeaders.add("WWW-Authenticate", "Basic realm=\"Nextcloud\"")
            return send(ex, 401, "")
        }
        val decoded = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8")
        if (decoded != davPrefix && !decoded.startsWith("$davPrefix/")) return send(ex, 403, "")
        val rel = decoded.removePrefix(davPrefix).trim('/')
        val file = File(root, rel).canonicalFile
        if (!file.path.startsWith(root.canonicalPath)) return send(ex, 403, "")
        when (ex.requestMethod) {
            "PROPFIND" -> {
                if (!file.exists()) return send(ex, 404, "")
                // The request body is not read, so every entry gets the same fixed properties,
                // while Nextcloud answers with the properties the PROPFIND asks for.
                val depth = ex.requestHeaders.getFirst("Depth") ?: "1"
                val entries = listOf(file) + if (depth != "0" && file.isDirectory) file.listFiles().orEmpty().sortedBy { it.name } else emptyList()
                send(ex, 207, multistatus(entries), "application/xml; charset=utf-8")
            }
            "GET" -> if (file.isFile) send(ex, 200, file.readBytes(), Files.probeContentType(file.toPath()) ?: "application/octet-stream") else send(ex, 404, "")
            "PUT" -> {
                if (file.parentFile?.isDirectory != true) return send(ex, 409, "")
                val existed = file.exists()
                file.writeBytes(ex.requestBody.readBytes())
                send(ex, if (existed) 204 else 201, "")
            }
            "MKCOL" -> when {
                file.exists() -> send(ex, 405, "")
                file.parentFile?.isDirectory != true -> send(ex, 409, "")
                else -> { file.mkdir(); send(ex, 201, "") }
            }
            "DELETE" -> if (file.exists() && file.deleteRecursively()) send(ex, 204, "") else send(ex, 404, "")
            else -> send(ex, 405, "")
        }
    }

    private fun preview(ex: HttpExchange) {
        if (!authorized(ex)) return send(ex, 401, "")
        // Only fileId is read; x, y and the other parameters by which Nextcloud sizes and crops a
        // preview are ignored.
        val id = ex.requestURI.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "fileId" }?.getOrNull(1)?.toLongOrNull() ?: return send(ex, 400, "")
        val file = root.canonicalFile.walkTopDown().firstOrNull { it.isFile && fileId(it) == id } ?: return send(ex, 404, "")
        send(ex, 200, file.readBytes(), Files.probeContentType(file.toPath()) ?: "application/octet-stream")
    }

    /**
     * The id comes from the path's hash masked to 24 bits, so renaming or moving a file gives it a
     * new id, while Nextcloud's fileid is a database number kept across renames.
     */
    private fun fileId(f: File): Long = f.relativeTo(root.canonicalFile).invariantSeparatorsPath.hashCode().toLong() and 0xffffffL

    private fun multistatus(files: List<File>): String = buildString {
        val dates = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        append("""<?xml version="1.0"?><d:multistatus xmlns:d="DAV:" xmlns:oc="http://owncloud.org/ns">""")
        for (f in files) {
            val rel = f.relativeTo(root.canonicalFile).invariantSeparatorsPath
            val href = davPrefix + "/" + rel.split('/').filter { it.isNotEmpty() }.joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") } +
                if (f.isDirectory && rel.isNotEmpty()) "/" else ""
            append("<d:response><d:href>").append(href).append("</d:href><d:propstat><d:prop>")
            append("<d:getlastmodified>").append(dates.format(Date(f.lastModified()))).append("</d:getlastmodified>")
            append("<oc:fileid>").append(fileId(f)).append("</oc:fileid>")
            if (f.isDirectory) {
                append("<d:resourcetype><d:collection/></d:resourcetype>")
            } else {
                append("<d:resourcetype/><d:getcontentlength>").append(f.length()).append("</d:getcontentlength>")
                append("<d:getcontenttype>").append(Files.probeContentType(f.toPath()) ?: "application/octet-stream").append("</d:getcontenttype>")
            }
            append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>")
        }
        append("</d:multistatus>")
    }

    private fun send(ex: HttpExchange, code: Int, body: String, type: String = "text/plain") = send(ex, code, body.toByteArray(), type)

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    companion object {
        private const val PASS = "changeit"
        private val dir: File by lazy { Files.createTempDirectory("nc-standin-tls").toFile() }

        /** Trust store holding the server's certificate. */
        val trustStore: File by lazy {
            val keys = dir.resolve("server.p12")
            val cert = dir.resolve("server.crt")
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keystore", keys.path, "-storetype", "PKCS12",
                "-storepass", PASS, "-keypass", PASS)
            keytool("-exportcert", "-alias", "standin", "-keystore", keys.path, "-storepass", PASS, "-file", cert.path)
            dir.resolve("trust.p12").also {
                keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.path, "-keystore", it.path,
                    "-storetype", "PKCS12", "-storepass", PASS)
            }
        }

        private val sslContext: SSLContext by lazy {
            trustStore
            val ks = KeyStore.getInstance("PKCS12").apply { dir.resolve("server.p12").inputStream().use { load(it, PASS.toCharArray()) } }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASS.toCharArray()) }
            SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        }

        private fun keytool(vararg args: String) {
            val tool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(tool, *args).redirectErrorStream(true).start()
            val out = process.inputStream.readBytes()
            check(process.waitFor() == 0) { "keytool failed: " + String(out) }
        }
    }
}

fun main() {
    val folder = File(System.getProperty("standin.folder", "."))
    val server = NextcloudStandInServer(
        folder,
        System.getProperty("standin.port", "8080").toInt(),
        System.getProperty("standin.user", "alice"),
        System.getProperty("standin.password", "app-password"),
    ).start()
    println("Nextcloud stand-in serving $folder at ${server.baseUrl} (user ${server.user}); trust store ${NextcloudStandInServer.trustStore}")
}
