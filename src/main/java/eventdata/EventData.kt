package eventdata

/** The payload an event carries. */
data class EventData(val name: String, val values: Map<String, Any?>)
