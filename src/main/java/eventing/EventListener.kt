/*
 * A fun interface, so a lambda can serve as this EventPayload listener.
 */
package eventing

import payloads.EventPayload

fun interface EventListener {
    fun onEvent(event: EventPayload)
}
