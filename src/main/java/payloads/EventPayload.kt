package payloads

/** One event delivered to an event listener. */
class EventPayload(val name: String, val properties: Map<String, Any?>)
