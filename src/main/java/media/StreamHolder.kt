package media

import extractor.StreamExtractor
import java.io.InputStream

/** A media source's sample slots and the extractor that fills them; TaskRunnable kind 2 releases them. */
class StreamHolder(val slots: List<SampleSlot>, val extractorHolder: ExtractorHolder)

/** The extractor reading the stream and the input it reads from. */
class ExtractorHolder(var extractor: StreamExtractor?, var input: InputStream?)

/** One track's queued samples, its format, the session decrypting it and the dispatcher of its events. */
class SampleSlot(val eventDispatcher: EventDispatcher, var session: StreamSession?, var format: String?) {
    val samples = ArrayList<ByteArray>()

    fun reset(discardSamples: Boolean) {
        if (discardSamples) samples.clear()
    }
}

/** A session shared by several slots; the last release is reported to the releasing slot's dispatcher. */
class StreamSession(private var references: Int) {
    fun release(dispatcher: EventDispatcher) {
        if (--references == 0) dispatcher.sessionReleased(this)
    }
}

/** Hands a slot's session events to its listener. */
class EventDispatcher(private val onSessionReleased: (StreamSession) -> Unit) {
    fun sessionReleased(session: StreamSession) = onSessionReleased(session)
}
