package cache

import java.util.concurrent.ConcurrentHashMap

/** A request for the value of [key]. */
class KeyRequest(val key: String, val flags: Int)

/** Loads each key's value once and answers later fetches from memory. */
class KeyCache(private val load: (String) -> Any?) {
    private val values = ConcurrentHashMap<String, Any>()

    fun fetch(request: KeyRequest): Any? =
        values[request.key] ?: load(request.key)?.also { values[request.key] = it }
}
