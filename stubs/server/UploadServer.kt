// Stand-in for the analytics collection server: a JDK HTTP server on loopback (any free port) that
// accepts every POST and records its path and body.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class UploadServer : AutoCloseable {
    /** Path and body of each request, in arrival order. */
    val received = CopyOnWriteArrayList<Pair<String, String>>()

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            received += exchange.requestURI.path to exchange.requestBody.readBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }

    /** The base URL to give the uploader. */
    val url = "http://127.0.0.1:${http.address.port}"

    override fun close() = http.stop(0)
}
