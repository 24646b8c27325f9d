package channel

/** Answers a channel call for a method that nothing implements. */
class NotImplementedHandler(private val method: String, private val reply: (String) -> Unit) {
    fun notImplemented() = reply("Method $method is not implemented")
}
