package lookups

import base.CacheEntry
import components.ResultBox
import functions.ThunkSupplier
import java.util.Date

/**
 * A pageview-store task run through the box's Store. Kind 1 stores [value] under [key] with the
 * current date and then evicts the entries with the oldest dates beyond the box's capacity,
 * answering the evicted keys, oldest first.
 */
class Lookup(val box: ResultBox, val key: String, val value: Any?, val kind: Int) : ThunkSupplier {
    override fun invoke(): Any? = when (kind) {
        1 -> {
            box.cache[key] = CacheEntry(value, Date())
            val evicted = ArrayList<String>()
            while (box.cache.size > box.capacity) {
                // Equal dates keep the map's access order, so the least recently used entry goes first.
                val oldest = box.cache.minBy { (it.value.extra as Date).time }.key
                box.cache.remove(oldest)
                evicted.add(oldest)
            }
            evicted
        }
        else -> throw IllegalArgumentException("Unknown lookup kind $kind")
    }
}
