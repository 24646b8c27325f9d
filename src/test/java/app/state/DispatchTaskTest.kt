/*
 * Tests DispatchTask, which is built from a kind number and two arguments and invoked directly, by
 * checking each kind's effect on the objects passed in. Robolectric supplies a real application
 * Context, files directory and SQLite, and ShadowLog is used to check log output.
 */
package app.state

import ad.ClientFactoryParams
import ads.*
import android.content.Context
import android.database.sqlite.SQLiteFullException
import android.widget.FrameLayout
import androidx.fragment.app.AnimationEffect
import androidx.fragment.app.Fragment
import androidx.fragment.app.o_2
import app.multi.MultiHandler
import base.CacheEntry
import cache.KeyCache
import callbacks.*
import channel.ChannelBuilderConfig
import client.*
import com.google.ads.mediation.chartboost.d_2
import components.*
import core.StateException
import dispatch.EventHolder
import engine.DatabaseHolder
import eventing.EventListener
import events.*
import functions.ContextFunction
import functions.ThunkSupplier
import io.heap.core.Options
import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import keys.CacheKey
import listeners.MigrationListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import payloads.EventPayload
import request.AdRequest
import request.RequestStatus.SESSION_NOT_STARTED
import state.EnvironmentStateSnapshot
import state.UploadOptions
import storage.DataStore
import store.StoreUploaderOperations
import tasks.Scope
import tracking.SessionTracker
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs a task synchronously; each test casts the result to what that kind returns.
     */
    private fun run(kind: Int, t: Any?, a: Any?) = DispatchTask(kind, t, a)()
    private fun logged(msg: String) = ShadowLog.getLogs().any { it.msg == msg }
    /**
     * Every call opens a new holder on the same "t.db" file; by default the cache answers each key
     * with the key itself.
     */
    private fun db(cache: KeyCache = KeyCache { it }) = DatabaseHolder(ctx, "t.db", cache)
    private val holder by lazy { ContextHolder(ctx, lazyOf(AdStorage(ctx.filesDir)), lazyOf(AdConfig(mapOf()))) }
    private val app by lazy {
        AppComponent(holder, StateProvider(true), ConfigHolder(AdConfig(mapOf())), AtomicReference("s"),
            lazyOf(PreferenceProvider(holder.sharedPreferences())), lazyOf(SettingsState(mapOf())), lazyOf(TimeProvider { 5 }))
    }
    /**
     * Kind 7 builds a ServiceClient from the factory params, whose suppliers return the given
     * config and settings, and from the view handle.
     */
    private fun client(view: ViewHandle = ViewHandle(1), cfg: Any = ChannelBuilderConfig("h", 1), ts: Any = TaskSettings(2, 3)) =
        run(7, ClientFactoryParams(ctx, ThunkSupplier { cfg }, ThunkSupplier { ts }), view) as ServiceClient

    @Test fun environmentStateSaveAndDelete() {
        val store = EnvironmentStore(ctx)
        val file = File(ctx.filesDir, EnvironmentStore.fileName("e1"))
        // Kind 1 writes the state's serialized bytes to the environment's file, and kind 0 deletes
        // that file by environment id.
        run(1, store, EnvironmentState("e1", "u1", "id1"))
        assertArrayEquals(EnvironmentState("e1", "u1", "id1").toByteArray(), file.readBytes())
        run(0, store, "e1")
        assertFalse(file.exists())
        // A directory at the target path makes the save fail, which must surface as StateException
        // with this exact message.
        File(ctx.filesDir, EnvironmentStore.fileName("e2")).mkdirs()
        val e = assertThrows(StateException::class.java) { run(1, store, EnvironmentState("e2", null, null)) }
        assertEquals("Failed to save environment state.", e.message)
    }

    @Test fun pageviewStore() {
        val box = ResultBox(4)
        val key = object : CacheKey {}
        // Date(0) lets the next check prove that a lookup refreshes the entry's date.
        box.cache["a"] = CacheEntry(key, Date(0))
        assertSame(key, run(2, box, "a"))
        assertTrue((box.cache["a"]!!.extra as Date).time > 0)
        assertNull(run(2, box, "x"))
        // Kind 3 looks up by value and answers the key; kind 4 removes the listed keys, returns
        // them, and leaves the cache empty.
        assertEquals("a", run(3, box, key))
        assertEquals(listOf("a", "x"), run(4, listOf("a", "x"), box))
        assertTrue(box.cache.isEmpty())
    }

    @Test fun fragmentEffectAndDatastoreFile() {
        val effect = AnimationEffect()
        val fragment = Fragment()
        val container = FrameLayout(ctx)
        // Kind 5 attaches the fragment and container to the effect; a null fragment ends in
        // NullPointerException.
        run(5, o_2(effect, fragment), container)
        assertSame(fragment, effect.fragment)
        assertSame(container, effect.callback!!.container)
        assertThrows(NullPointerException::class.java) { run(5, o_2(effect, null), container) }
        assertEquals(File(ctx.filesDir, "datastore/FlutterSharedPreferences.preferences_pb"), run(6, ctx, null))
    }

    @Test fun serviceClient() {
        val view = ViewHandle(7)
        val cfg = ChannelBuilderConfig("h", 1)
        val ts = TaskSettings(2, 3)
        val c = client(view, cfg, ts)
        assertSame(cfg, c.channelConfig)
        assertSame(ts, c.taskSettings)
        assertEquals(listOf(view), c.listeners)
    }

    @Test fun adObjectsHoldWhatTheyWereGiven() {
        val session = run(8, holder, app) as AdSession
        assertSame(holder.storage.value, session.storage)
        assertSame(app.sessionRef(), session.sessionRef)
        val c = client()
        val clients = ClientProvider { c }
        val tracker = SessionTracker()
        val consent = ConsentState(false)
        val container = ComponentContainer(holder, app, clients, lazyOf(StateProvider(true)), lazyOf(ContextState(true)), lazyOf(consent))
        val manager = run(12, ComponentHolder(ComponentFactory(container), tracker), SessionOptions(9)) as AdSessionManager
        assertSame(tracker, manager.tracker)
        assertSame(consent, manager.consent)
        val loader = run(13, holder, clients) as AdLoader
        // The loader's context wraps the test context rather than being it.
        assertSame(ctx, (loader.context as support.ContextWrapper).baseContext)
        assertSame(c, loader.client)
        val options = SettingsProvider(mapOf())
        val cache = run(15, app, OptionsHolder(lazyOf(options))) as AdCacheStore
        assertSame(options, cache.options)
        assertEquals(File(ctx.filesDir, "ads"), cache.directory)
    }

    @Test fun adExpiredDelivery() {
        val request = AdRequest("p")
        val expired = mutableListOf<AdRequest>()
        // This constructor hands the request straight to the given function.
        DispatchTask({ expired += it }, request, ConfigHolder(AdConfig(mapOf())))()
        assertEquals(listOf(request), expired)
        // A callback that throws is caught and logged, so the test itself does not fail.
        run(9, AdExpiredCallback { throw IllegalStateException("x") }, request)
        assertTrue(logged("Error delivering onAdExpired callback"))
    }

    @Test fun sessionAndResponseHandlers() {
        val got = mutableListOf<Any?>()
        val record = { p: MultiHandler, r: ResultBox -> got += p.event; got += r.status }
        val session = SessionEvent("s")
        val response = ResponseEvent("r", 200)
        run(10, SessionHandler(record), session)
        run(11, ResponseHandler(record), response)
        // Each handler sees its event with status SESSION_NOT_STARTED.
        assertEquals(listOf(session, SESSION_NOT_STARTED, response, SESSION_NOT_STARTED), got)
    }

    @Test fun chartboostListenerAndContextFunction() {
        val listener = d_2()
        val result = AdResult("p", true)
        run(14, listener, result)
        assertSame(result, listener.lastResult)
        // Kind 16 applies the function to the app component and returns the result inside an
        // AtomicReference.
        assertSame(ctx, (run(16, ContextFunction { it.context }, app) as AtomicReference<*>).get())
    }

    @Test fun databaseHolderKinds() {
        val holder = db()
        var opened: DataStore? = null
        // Kind 17 opens the database and passes the DataStore to the migration listener.
        run(17, holder, MigrationListener { opened = it })
        assertSame(holder.database(), opened)
        fun snapshot(max: Long) = EnvironmentStateSnapshot(EnvironmentState("e", "u", null), UploadOptions(false, 1, 1, max))
        // Each row holds about 4000 bytes, so 50 rows come to about 200000 bytes, far past the
        // 24576-byte limit.
        val payload = "x".repeat(4000)
        fun addMessages(count: Int) = repeat(count) {
            holder.database().writableDatabase.execSQL("INSERT INTO pending_messages " +
                "(environment_id, user_id, session_id, payload) VALUES ('e', 'u', 's', ?)", arrayOf(payload))
        }
        run(18, holder, snapshot(24576))
        assertEquals(24576L, holder.database().maxSize)
        assertTrue(logged("Maximum size of database set to 24576 bytes."))
        // With the limit in force, the inserts fail with SQLiteFullException.
        assertThrows(SQLiteFullException::class.java) { addMessages(50) }
        // A maximum of 0 is stored as -1, meaning no limit, so the same 50 rows now fit.
        run(18, holder, snapshot(0))
        assertEquals(-1L, holder.database().maxSize)
        addMessages(50)
        holder.database().writableDatabase.execSQL("INSERT INTO users VALUES ('e', 'u', NULL)")
        // Kind 19 fills the identity only while it is null, so the later "b" leaves "a" in place.
        run(19, holder, EnvironmentState("e", "u", "a"))
        run(19, holder, EnvironmentState("e", "u", "b"))
        assertEquals("a", StoreUploaderOperations(holder.database()).getIdentity("e", "u"))
    }

    @Test fun cacheManagerLoadsOnce() {
        var loads = 0
        val holder = db(KeyCache { loads++; "v-$it" })
        assertEquals("v-k", run(20, holder, "k"))
        assertEquals("v-k", run(20, holder, "k"))
        // The second lookup is served from the cache, so the loader ran once.
        assertEquals(1, loads)
    }

    @Test fun workerStartAndStopByOptions() {
        val holder = db()
        // Queues a block on Scope's single thread and waits for it, so anything queued there
        // before it has run.
        fun drain() = CountDownLatch(1).also { l -> Scope.execute { l.countDown() } }.await()
        // One options set leaves the worker thread running and the other stops it.
        run(21, Options(captureAdvertiserId = true), holder); drain()
        assertTrue(holder.worker().thread.isAlive)
        run(21, Options(disableInteractionTextCapture = true), holder); drain()
        // quitSafely ends the thread asynchronously, so the test waits up to five seconds before
        // checking.
        holder.worker().thread.join(5000)
        assertFalse(holder.worker().thread.isAlive)
    }

    @Test fun otherKindsDeliverTheEvent() {
        val got = mutableListOf<EventPayload>()
        val event = EventPayload("e", mapOf())
        // A kind with no other meaning delivers the event to the holder's listener.
        run(99, EventHolder(EventListener { got += it }), event)
        assertEquals(listOf(event), got)
    }

    @Test fun storeProviderFactory() {
        val h = ConnectivityHolder(ctx, 0)
        val made = StoreProviderFactory(h, 0)()
        // Kind 0 makes a fresh EnvironmentStore on each call, distinct from the holder's, while
        // kind 1 returns the holder's own store.
        assertTrue(made is EnvironmentStore && made !== StoreProviderFactory(h, 0)() && made !== h.store.value)
        assertSame(h.store.value, StoreProviderFactory(h, 1)())
    }
}
