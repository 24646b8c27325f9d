package webview

import java.util.IdentityHashMap

/** Gives each object shared with the other side an identifier, by identity. */
class InstanceManager {
    private val identifiers = IdentityHashMap<Any, Long>()
    private val instances = HashMap<Long, Any>()

    @Synchronized
    fun containsInstance(instance: Any) = identifiers.containsKey(instance)

    /** The identifier of [instance], adding it under the next free one first if it is new. */
    @Synchronized
    fun identifierOf(instance: Any): Long = identifiers.getOrPut(instance) {
        instances.size.toLong().also { instances[it] = instance }
    }

    @Synchronized
    fun getInstance(identifier: Long): Any? = instances[identifier]
}
