package components

import base.CacheEntry
import request.RequestStatus
import storage.Store

/**
 * A small keyed store of at most [capacity] entries, run through its own [store]; built with a
 * [RequestStatus] it is the result box handed to a session or response handler.
 */
class ResultBox(val capacity: Int, val status: RequestStatus? = null) {
    // Access-ordered, so entries of equal date go least recently used first.
    val cache = LinkedHashMap<String, CacheEntry>(16, 0.75f, true)
    val store = Store()

    constructor(status: RequestStatus) : this(0, status)
}
