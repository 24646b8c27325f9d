package tracking

/** The ad session tracker an AdSessionManager is built with. */
class SessionTracker
