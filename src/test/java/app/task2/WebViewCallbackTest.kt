/*
 * Kinds 9–12 forward a WebViewClient callback to the host Messenger through ProxyRegistrar. A
 * proxy unknown to the InstanceManager is reported through Errors and nothing is sent. A
 * registered proxy sends a message on a channel named after the method, carrying the proxy, the
 * view and both arguments, and the reply reaches Callback.
 */
package app.task2

import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import messaging.Messenger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import webview.*
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import com.google.android.gms.common.api.internal.a_2 as Errors
import com.wortise.ads.extensions.a_2 as Callback

@RunWith(RobolectricTestRunner::class)
class WebViewCallbackTest {
    @Test fun kinds9to12SendOnChannelOrReportMissingInstance() {
        var sent: List<Any?>? = null
        lateinit var registrar: ProxyRegistrar
        // Plays the host: records the channel and decoded message, answers with an empty list.
        val host = object : Messenger {
            override fun send(channel: String, message: ByteBuffer, callback: Messenger.BinaryReply?) {
                // Keeps only the method part of the channel and decodes the message with the
                // registrar's codec so it can be compared as a list.
                sent = listOf(channel.substringAfterLast('.'), registrar.codec().decode(message))
                callback?.reply(registrar.codec().encode(emptyList<Any?>()))
            }
        }
        registrar = ProxyRegistrar(host, InstanceManager())
        val api = WebViewClientApi(registrar)
        // identifierOf registers this proxy; the WebViewClientProxy built inside the loop never
        // is, which produces the missing-instance path.
        val proxy = WebViewClientProxy(api).also { registrar.instanceManager.identifierOf(it) }
        val view = WebView(RuntimeEnvironment.getApplication())
        // Equality by identity only, so the decoded message still equals the original request;
        // every other call answers null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, m, a -> if (m.name == "equals") p === a[0] else null } as WebResourceRequest
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "lookup"
        }
        val cases = listOf(
            listOf(9, "onFormResubmission", 3, Message.obtain(), Message.obtain()),
            listOf(10, "onReceivedSslError", 4, SslErrorHandler(), SslError(3, SslCertificate("a", "b", "c", "d"))),
            listOf(11, "onReceivedRequestError", 0, request, error),
            listOf(12, "onReceivedHttpError", 23, request, WebResourceResponse("text/html", "utf-8", null)))
        for ((kind, method, replyKind, a2, a3) in cases) {
            // Reset so the unregistered run can be shown to send nothing.
            sent = null
            DispatchTask(WebViewClientProxy(api), view, a2, a3, kind as Int).run()
            // Errors.last holds the code and a message naming the method in backticks.
            val missing = Errors.last!![0] to (Errors.last!![1] as String).contains("`WebViewClient.$method`")
            assertEquals("kind $kind", "missing-instance-error" to true, missing.also { assertEquals(null, sent) })
            DispatchTask(proxy, view, a2, a3, kind).run()
            assertEquals("kind $kind", listOf(method, listOf(proxy, view, a2, a3), listOf(13, replyKind, emptyList<Any?>())),
                sent!! + listOf(Callback.last))
        }
    }
}
