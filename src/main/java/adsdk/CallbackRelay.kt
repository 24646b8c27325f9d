package adsdk

import com.wortise.ads.extensions.a_2
import webview.ReplyHandler

/** Relays a channel reply to [callback], tagged with [kind], the same way a ReplyHandler does. */
class CallbackRelay(callback: a_2, kind: Int) : ReplyHandler(callback, kind)
