package app.multi

/** The payload a session or response handler receives: the event it handles. */
class MultiHandler(val event: Any)
