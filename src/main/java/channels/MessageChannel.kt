package channels

import messaging.Messenger
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/** Turns messages into bytes and back. */
interface MessageCodec {
    fun encode(message: Any?): ByteBuffer

    fun decode(message: ByteBuffer): Any?
}

/**
 * Sends messages on the channel [name] through [messenger], encoded with [codec]. Replies are decoded
 * and handed over on [replyExecutor], or directly on the messenger's thread when it is null.
 */
class MessageChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: MessageCodec,
    private val replyExecutor: Executor?) {

    fun interface Reply {
        fun reply(value: Any?)
    }

    fun send(message: Any?, callback: Reply?) {
        messenger.send(name, codec.encode(message), callback?.let {
            Messenger.BinaryReply { bytes ->
                val deliver = Runnable { it.reply(bytes?.let(codec::decode)) }
                replyExecutor?.execute(deliver) ?: deliver.run()
            }
        })
    }
}
