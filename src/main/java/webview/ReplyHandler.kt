package webview

import channels.MessageChannel
import com.wortise.ads.extensions.a_2

/** Hands a decoded channel reply to [callback], tagged with [kind], the callback the reply answers. */
open class ReplyHandler(private val callback: a_2, private val kind: Int) : MessageChannel.Reply {
    override fun reply(value: Any?) = callback(kind, value)
}
