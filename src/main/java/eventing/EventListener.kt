package eventing

import payloads.EventPayload
import java.util.concurrent.ConcurrentLinkedQueue

fun interface EventListener {
    fun onEvent(event: EventPayload)
}

/** Keeps delivered events in order until a reader takes them. */
class EventQueue : EventListener {
    val events = ConcurrentLinkedQueue<EventPayload>()

    override fun onEvent(event: EventPayload) {
        events.add(event)
    }
}
