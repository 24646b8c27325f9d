package events

/** A server response, handed to a response handler. */
class ResponseEvent(val requestId: String, val statusCode: Int)
