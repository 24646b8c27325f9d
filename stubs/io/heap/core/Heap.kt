// Stand-in for the analytics SDK's entry point: a small working replacement that keeps the
// environment, user, session, identity and properties, and records what is tracked while recording.
package io.heap.core

import android.content.Context
import events.Pageview
import events.PageviewProperties
import events.SessionInfo
import interactions.InteractionNode
import interactions.InteractionType
import java.util.Date
import java.util.UUID

/** The cross-platform library that made a call. */
class SourceInfo(val name: String, val version: String, val platform: String, val properties: Map<String, Any?>)

object Heap {
    /** One tracked event or interaction, with the event properties in force when it was tracked. */
    class Event(val name: String, val properties: Map<String, Any?>, val timestamp: Date, val source: SourceInfo?, val pageview: Pageview?, val nodes: List<InteractionNode> = emptyList(), val callbackAction: String? = null)

    private var environmentId: String? = null
    private var userId: String? = null
    private var identity: String? = null

    /** Set while recording; null before any start and after a stop. */
    private var sessionId: String? = null

    var options: Options? = null
        private set
    val userProperties = LinkedHashMap<String, Any?>()
    val eventProperties = LinkedHashMap<String, Any?>()
    val events = ArrayList<Event>()

    fun getEnvironmentId() = environmentId
    fun getUserId() = userId
    fun getSessionId() = sessionId
    fun getIdentity() = identity

    // Sessions here never expire, so fetching answers the current one.
    fun fetchSessionId() = sessionId

    /** A new environment gets a new user; every start opens a new session. */
    fun startRecording(context: Context, environmentId: String, options: Options) {
        if (environmentId != this.environmentId) forgetUser()
        this.environmentId = environmentId
        this.options = options
        if (userId == null) userId = UUID.randomUUID().toString()
        sessionId = UUID.randomUUID().toString()
    }

    fun stopRecording(deleteUser: Boolean) {
        sessionId = null
        if (deleteUser) forgetUser()
    }

    private fun forgetUser() {
        userId = null
        identity = null
        userProperties.clear()
    }

    fun identify(identity: String) { this.identity = identity }
    fun resetIdentity() { identity = null }

    fun addUserProperties(properties: Map<String, Any?>) = userProperties.putAll(properties)
    fun addEventProperties(properties: Map<String, Any?>) = eventProperties.putAll(properties)
    fun removeEventProperty(name: String) = eventProperties.remove(name)
    fun clearEventProperties() = eventProperties.clear()

    fun track(event: String, properties: Map<String, Any?>, timestamp: Date, track: SourceInfo?, pageview: Pageview?) {
        if (sessionId != null) events.add(Event(event, eventProperties + properties, timestamp, track, pageview))
    }

    fun trackInteraction(interaction: InteractionType, nodes: List<InteractionNode>, callbackAction: String?, timestamp: Date, track: SourceInfo?, pageview: Pageview?, sourceProperties: Map<String, Any?>) =
        trackInteraction(interaction.name.lowercase(), nodes, callbackAction, timestamp, track, pageview, sourceProperties)

    fun trackInteraction(interaction: String, nodes: List<InteractionNode>, callbackAction: String?, timestamp: Date, track: SourceInfo?, pageview: Pageview?, sourceProperties: Map<String, Any?>) {
        if (sessionId != null) events.add(Event(interaction, eventProperties + sourceProperties, timestamp, track, pageview, nodes, callbackAction))
    }

    /** A pageview of the current session carrying [requestId]; null when not recording. */
    fun trackPageview(properties: PageviewProperties, timestamp: Date, track: SourceInfo?, requestId: String): Pageview? =
        sessionId?.let { Pageview(SessionInfo(it), properties, timestamp, track, requestId) }
}
