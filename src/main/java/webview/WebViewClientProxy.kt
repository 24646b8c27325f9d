package webview

import android.webkit.WebViewClient
import messaging.Messenger

/** A WebViewClient whose callbacks are forwarded to the other side through [api]. */
class WebViewClientProxy(val api: WebViewClientApi) : WebViewClient()

/** The WebViewClient callbacks' side of the channel: reaches the other side through [registrar]. */
class WebViewClientApi(val registrar: ProxyRegistrar)

/** What the proxies share: the host's [messenger] and the [instanceManager] of shared objects. */
class ProxyRegistrar(val messenger: Messenger, val instanceManager: InstanceManager) {
    fun codec() = InstanceCodec(instanceManager)
}
