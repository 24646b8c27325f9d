package polling

/** One poll reads the source and hands what it read to the sink. */
class Poller(private val source: () -> Any?, private val sink: (Any?) -> Unit) {
    fun poll() = sink(source())
}
