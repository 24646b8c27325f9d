package app.task2

import eventdata.EventData

/** Receives events and keeps them, in delivery order, with the index of the source that raised them. */
class EventTarget {
    val received = mutableListOf<Pair<Int, EventData>>()

    fun receive(index: Int, data: EventData) {
        received.add(index to data)
    }
}
