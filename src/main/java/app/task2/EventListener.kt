package app.task2

import eventdata.EventData

/** Delivers events to their targets. */
class EventListener {
    /** Hands [data], raised by the source at [index], to [target]. */
    fun onEvent(index: Int, target: EventTarget, data: EventData) = target.receive(index, data)
}
