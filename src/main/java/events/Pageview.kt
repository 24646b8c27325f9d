package events

import io.heap.core.SourceInfo
import java.util.Date
import keys.CacheKey

/** The session a pageview belongs to. */
class SessionInfo(val id: String)

/** A tracked pageview; the bridge keeps it in its pageview store under [requestId]. */
class Pageview(val sessionInfo: SessionInfo, val properties: PageviewProperties, val timestamp: Date, val source: SourceInfo?, val requestId: String) : CacheKey
