package callback

/** Runs its callback with the result once the work it waits for completes. */
class CallbackRunner(private val callback: (Any?) -> Unit) {
    fun complete(result: Any?) = callback(result)
}
