package messaging

import java.nio.ByteBuffer

/** Sends binary messages on named channels to the other side. Handed in by the host engine. */
interface Messenger {
    /** Sends [message] on [channel]; the other side's answer, or null if none, goes to [callback]. */
    fun send(channel: String, message: ByteBuffer, callback: BinaryReply?)

    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }
}
