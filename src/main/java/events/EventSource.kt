package events

/** Where an event comes from: the source's position among its siblings. */
class EventSource(val index: Int)
