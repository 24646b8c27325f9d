package events

/** A session change, handed to a session handler. */
class SessionEvent(val sessionId: String)
