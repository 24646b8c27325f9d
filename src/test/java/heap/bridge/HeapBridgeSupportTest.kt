/*
 * HeapBridgeSupport.dispatchMethod takes a method name and an argument map and acts on the global
 * Heap state. The tests call it by name and then check Heap's options, events and properties, the
 * returned values, and the messages logged under tags starting with "Heap". Arguments are passed
 * as linked maps so their order is kept. The log level is global and reset after each test.
 */
package heap.bridge

import android.util.Log
import base.CacheEntry
import events.Pageview
import io.heap.core.Heap
import io.heap.core.Options
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import logging.LogLevel
import logging.UploadLog
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HeapBridgeSupportTest {
    private val b = HeapBridgeSupport(RuntimeEnvironment.getApplication())
    private fun call(m: String, vararg p: Pair<String, Any?>) = b.dispatchMethod(m, linkedMapOf(*p))
    private fun start(vararg o: Pair<String, Any?>) = call("startRecording", "environmentId" to "env1", "options" to mapOf(*o))
    /**
     * Tracks a pageview titled Home; the returned map carries pageviewKey, sessionId and
     * removedKeys.
     */
    private fun pv(vararg p: Pair<String, Any?>) = call("trackPageview", "properties" to mapOf("title" to "Home"), *p) as Map<*, *>
    private fun logs(type: Int) = ShadowLog.getLogs().filter { it.tag.startsWith("Heap") && it.type == type }.map { it.msg }

    @After fun resetLevel() { UploadLog.level = LogLevel.INFO }

    @Test fun a1AttachAnswersFalse() {
        assertEquals(listOf(false, false), listOf(call("attachRuntimeBridge"), call("attachLogChannel")))
    }

    @Test fun a2GettersAnswerHeap() {
        start()
        assertEquals("env1", call("environmentId"))
        assertNotNull(call("userId"))
        assertNotNull(call("sessionId"))
        assertEquals(call("sessionId"), call("fetchSessionId"))
    }

    /**
     * Int 30 becomes 30.0, 2.9 truncates to 2, and a non-boolean "yes" falls back to false. In the
     * second call, a URL with a space falls back to Options.a(), 3L falls back to 15.0, and the
     * string "9" falls back to 1. Four ignored-value warnings are logged in all.
     */
    @Test fun a3StartRecordingReadsOptionsAndWarns() {
        start("baseUrl" to "http://up.test/", "uploadInterval" to 30, "captureAdvertiserId" to true,
            "messageBatchMessageLimit" to 2.9, "disablePageviewAutocapture" to true, "resumePreviousSession" to "yes")
        var o = Heap.options!!
        assertEquals(listOf("http://up.test/", 30.0, true, 2, true, false), listOf(o.baseUrl.toString(),
            o.uploadInterval, o.captureAdvertiserId, o.messageBatchMessageLimit, o.disablePageviewAutocapture, o.resumePreviousSession))
        start("baseUrl" to "http://a b", "uploadInterval" to 3L, "messageBatchMessageLimit" to "9")
        o = Heap.options!!
        assertEquals(listOf(Options.a(), 15.0, 1), listOf(o.baseUrl, o.uploadInterval, o.messageBatchMessageLimit))
        assertEquals(4, logs(Log.WARN).count { it.contains("It will be ignored") })
    }

    /**
     * Stopping ends the session but keeps the user; with deleteUser the user is cleared too.
     */
    @Test fun a4StopRecording() {
        start()
        val user = call("userId")
        call("stopRecording")
        assertEquals(listOf(null, user), listOf(call("sessionId"), call("userId")))
        start()
        call("stopRecording", "deleteUser" to true)
        assertNull(call("userId"))
    }

    @Test fun a5IdentifyAndReset() {
        call("identify", "identity" to "ann")
        assertEquals("ann", call("identity"))
        call("resetIdentity")
        assertNull(call("identity"))
    }

    @Test fun a6UserProperties() {
        call("addUserProperties", "properties" to mapOf("plan" to "pro"))
        assertEquals("pro", Heap.userProperties["plan"])
    }

    /**
     * The removed property is gone, and the event merges the remaining global b with its own c.
     */
    @Test fun a7EventProperties() {
        start()
        call("addEventProperties", "properties" to mapOf("a" to 1, "b" to 2))
        call("removeEventProperty", "name" to "a")
        call("track", "event" to "e", "properties" to mapOf("c" to 3))
        assertEquals(mapOf("b" to 2, "c" to 3), Heap.events.last().properties)
        call("clearEventProperties")
        assertTrue(Heap.eventProperties.isEmpty())
    }

    /**
     * A pageview key resolves to the stored pageview whose requestId is that key, and the JS epoch
     * of 1000 ms becomes Date(1000). After stopRecording, track is dropped.
     */
    @Test fun a8TrackFindsPageviewOnlyWhileRecording() {
        start()
        val key = pv()["pageviewKey"]
        call("track", "event" to "buy", "javascriptEpochTimestamp" to 1000L, "pageviewKey" to key,
            "sourceLibrary" to mapOf("name" to "rn", "version" to "1", "platform" to "ios"))
        val e = Heap.events.last()
        assertEquals(listOf("buy", Date(1000), key, "rn"), listOf(e.name, e.timestamp, e.pageview!!.requestId, e.source!!.name))
        call("stopRecording")
        call("track", "event" to "late")
        assertEquals("buy", Heap.events.last().name)
    }

    @Test fun a9TrackInteraction() {
        start()
        // Text is trimmed, a blank class and an empty href become null, and attribute values
        // become strings, so 3 turns into "3".
        val node = mapOf("nodeName" to "button", "nodeText" to "  ok ", "nodeHtmlClass" to "  ", "href" to "", "attributes" to mapOf("n" to 3))
        call("trackInteraction", "interaction" to "click", "nodes" to listOf(node), "callbackName" to "onTap")
        val e = Heap.events.last()
        val n = e.nodes[0]
        assertEquals(listOf("click", "onTap", "button", "ok", null, null, mapOf("n" to "3")),
            listOf(e.name, e.callbackAction, n.tagName, n.text, n.classname, n.href, n.attributes))
        // An interaction given as a map takes its name from "custom".
        call("trackInteraction", "interaction" to mapOf("custom" to "swipe"), "nodes" to listOf(mapOf("nodeName" to "list")))
        assertEquals("swipe", Heap.events.last().name)
    }

    @Test fun a10TrackPageviewStoreEvictsOldest() {
        start()
        val keys = (1..4).map { pv()["pageviewKey"] }
        // Passing keys[1] as dead removes it and echoes it back. That leaves keys[0], keys[2],
        // keys[3] and r's key, so the next pageview pushes one entry out.
        val r = pv("deadKeys" to listOf(keys[1]))
        assertEquals(listOf(call("sessionId"), listOf(keys[1])), listOf(r["sessionId"], r["removedKeys"]))
        call("track", "event" to "e", "pageviewKey" to keys[0]) // refreshes keys[0]
        // As when the calls come within one millisecond: every date equal, keys[0] used last.
        val now = b.pageviewStore.cache.values.last().extra
        b.pageviewStore.cache.entries.forEach { it.setValue(CacheEntry(it.value.value, now)) }
        assertEquals(listOf(keys[2]), pv()["removedKeys"])
        call("stopRecording")
        // While not recording, a pageview answers only an empty removedKeys.
        assertEquals(mapOf("removedKeys" to emptyList<String>()), pv())
    }

    @Test fun a11LogLevel() {
        call("heapLogger_setLogLevel", "logLevel" to "debug")
        assertEquals("debug", call("heapLogger_logLevel"))
    }

    @Test fun a12LogWritesWithinLevel() {
        // At warn, the error is logged with its source in brackets, the debug message is filtered
        // out, and "none" is never written.
        call("heapLogger_setLogLevel", "logLevel" to "warn")
        call("heapLogger_log", "logLevel" to "error", "message" to "boom", "source" to "js")
        call("heapLogger_log", "logLevel" to "debug", "message" to "quiet")
        call("heapLogger_log", "logLevel" to "none", "message" to "never")
        assertEquals(listOf("[js] boom"), ShadowLog.getLogs().filter { it.tag.startsWith("Heap") }.map { it.msg })
    }

    @Test fun a13UnknownMethodAndBadArguments() {
        // An unknown name raises UnknownBridgeMethod; every malformed argument below raises
        // InvalidBridgeArgument.
        assertThrows(UnknownBridgeMethod::class.java) { call("nope") }
        start()
        fun bad(m: String, vararg p: Pair<String, Any?>) = assertThrows(InvalidBridgeArgument::class.java) { call(m, *p) }
        val nodes = listOf(mapOf("nodeName" to "b"))
        bad("startRecording")
        bad("startRecording", "environmentId" to "e", "options" to "x")
        bad("stopRecording", "deleteUser" to "true")
        bad("identify", "identity" to 5)
        bad("addUserProperties", "properties" to listOf(1))
        bad("track", "event" to "e", "javascriptEpochTimestamp" to "now")
        bad("track", "event" to "e", "sourceLibrary" to mapOf("name" to "rn"))
        bad("track", "event" to "e", "pageviewKey" to 7)
        bad("trackInteraction", "interaction" to "poke", "nodes" to nodes)
        bad("trackInteraction", "interaction" to "click", "nodes" to emptyList<Any>())
        bad("trackInteraction", "interaction" to "click", "nodes" to listOf("x"))
        bad("trackPageview", "properties" to mapOf("url" to "a b"))
        bad("trackPageview", "properties" to mapOf<String, Any>(), "deadKeys" to listOf(5))
        bad("heapLogger_setLogLevel", "logLevel" to "loud")
        assertEquals(14, logs(Log.WARN).size) // stopRecording throws without a warning
    }

    /**
     * Each suspend hook catches the runtime bridge's error, logs it, and completes with null, so
     * all six hooks log and `out` ends null.
     */
    @Test fun a14DelegateHooksLogErrors() {
        start()
        val pageview = b.pageviewStore.cache[pv()["pageviewKey"]]!!.value as Pageview
        var out: Any? = "unset"
        // Starts the hook without a dispatcher; a hook that threw would resurface through
        // getOrThrow instead of leaving `out` null.
        fun run(f: suspend () -> Any?) = f.startCoroutine(Continuation(EmptyCoroutineContext) { out = it.getOrThrow() })
        run { b.onSessionStart("s", Date(), true) }
        run { b.onForeground(Date()) }
        run { b.onBackground(Date()) }
        run { b.onStartRecording(Options()) }
        run { b.onStopRecording() }
        run { b.reissuePageview(pageview, "s", Date()) }
        assertNull(out)
        assertEquals(6, logs(Log.ERROR).count { it.startsWith("Runtime bridge threw an error") })
    }
}
