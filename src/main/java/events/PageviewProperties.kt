package events

import java.net.URI

/** What a tracked pageview shows: the screen's component or class name, title, url and properties. */
class PageviewProperties(val componentOrClassName: String?, val title: String?, val url: URI?, val sourceProperties: MutableMap<String, Any?>, val properties: MutableMap<String, Any?>)
