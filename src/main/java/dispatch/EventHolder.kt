package dispatch

/** Holds the listener that events are delivered to. */
class EventHolder(val listener: Any)
