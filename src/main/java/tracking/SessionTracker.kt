package tracking

import app.multi.MultiHandler
import callbacks.ResponseHandler
import callbacks.SessionHandler
import components.ResultBox
import events.ResponseEvent
import events.SessionEvent

/** Tracks the current session from the session events it handles. */
class SessionTracker : SessionHandler {
    @Volatile var session: SessionEvent? = null

    override fun handle(payload: MultiHandler, result: ResultBox) {
        session = payload.event as SessionEvent
    }
}

/** Tracks the latest server response from the response events it handles. */
class ResponseTracker : ResponseHandler {
    @Volatile var response: ResponseEvent? = null

    override fun handle(payload: MultiHandler, result: ResultBox) {
        response = payload.event as ResponseEvent
    }
}
