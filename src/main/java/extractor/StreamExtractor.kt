package extractor

import java.io.Closeable

/** Reads samples out of a stream into its output; release closes the output. */
class StreamExtractor(private val output: Closeable) {
    fun release() = output.close()
}
