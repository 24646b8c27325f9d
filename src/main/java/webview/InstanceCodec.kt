/*
 * Encodes values as a byte stream in which each value starts with a one-byte tag. Strings follow
 * as DataOutput UTF with a two-byte length, lists as an int size then each element in turn, and
 * other objects as the long identifier InstanceManager gives them. For example, listOf("a")
 * becomes 9 bytes: tag 2, int 1, tag 1, length 1, 'a'.
 */
package webview

import channels.MessageCodec
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/**
 * Writes null, strings and lists as themselves and any other object as its identifier in
 * [instances], so the other side refers to the same objects.
 */
class InstanceCodec(private val instances: InstanceManager) : MessageCodec {
    override fun encode(message: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decode(message: ByteBuffer): Any? {
        // Copies only the bytes from the position to the limit, and moves the buffer's position to
        // its end.
        val bytes = ByteArray(message.remaining()).also { message.get(it) }
        return read(DataInputStream(bytes.inputStream()))
    }

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(NULL)
            is String -> out.run { writeByte(STRING); writeUTF(value) }
            is List<*> -> out.run { writeByte(LIST); writeInt(value.size); value.forEach { write(this, it) } }
            else -> out.run { writeByte(INSTANCE); writeLong(instances.identifierOf(value)) }
        }
    }

    /**
     * Reading must mirror write's order exactly; a tag that write never emits is rejected.
     */
    private fun read(input: DataInputStream): Any? = when (val tag = input.readByte().toInt()) {
        NULL -> null
        STRING -> input.readUTF()
        LIST -> List(input.readInt()) { read(input) }
        // An identifier the manager never issued reads back as null.
        INSTANCE -> instances.getInstance(input.readLong())
        else -> throw IllegalArgumentException("Unknown value tag $tag")
    }

    private companion object {
        const val NULL = 0
        const val STRING = 1
        const val LIST = 2
        const val INSTANCE = 3
    }
}
