/*
 * Runs one of many deferred actions, chosen by the integer kind, and casts target and argument to
 * whatever that branch expects. A caller must pair each kind with matching objects, or invoke
 * fails with a ClassCastException. The branches cover several areas: saving and deleting
 * environment state files under a shared lock, reading and pruning the keyed cache in a ResultBox,
 * building clients and ad components from dependency containers, delivering callbacks, and
 * configuring the database. Most branches return Unit. The rest return the object they built or
 * the value they looked up.
 */
package app.state

import channel.ChannelBuilderConfig
import support.ConfigAdapter
import support.ContextWrapper
import core.StateException
import components.ComponentHolder
import components.ResultBox
import payloads.EventPayload
import client.TaskSettings
import client.ServiceClient
import ad.ClientFactoryParams
import logging.UploadLog
import state.EnvironmentStateSnapshot
import events.ResponseEvent
import events.SessionEvent
import request.AdRequest
import base.CacheEntry
import ads.ConsentState
import ads.AdSession
import ads.AdCacheStore
import ads.AdConfig
import ads.SettingsProvider
import ads.AdLoader
import ads.PreferenceProvider
import ads.OptionsHolder
import ads.AppComponent
import ads.AdSessionManager
import ads.ComponentFactory
import ads.ContextHolder
import ads.SettingsState
import ads.ClientProvider
import ads.TimeProvider
import ads.ViewHandle
import ads.StateProvider
import ads.ContextState
import ads.ConfigHolder
import ads.AdStorage
import ads.AdLogger
import engine.DatabaseHolder
import functions.ThunkSupplier
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.m_2
import androidx.fragment.app.o_2
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.google.ads.mediation.chartboost.d_2
import io.heap.core.Options
import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import app.multi.MultiHandler
import keys.CacheKey
import callbacks.AdExpiredCallback
import callbacks.SessionHandler
import callbacks.ResponseHandler
import request.RequestStatus
import eventing.EventListener
import dispatch.EventHolder
import checks.Preconditions
import client.ServiceClientBuilder
import tracking.SessionTracker
import ads.SessionOptions
import functions.ContextFunction
import listeners.MigrationListener
import storage.IdentityUpdate
import cache.KeyRequest
import work.startTask
import work.stopTask
import tasks.Scope
import components.AdResult

/**
 * Nothing is checked when the task is constructed, so a wrong pairing of kind, target and argument
 * only surfaces when invoke runs.
 */
class DispatchTask(val kind: Int, val target: Any?, val argument: Any?) : ThunkSupplier {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val store = target as EnvironmentStore; val envId = argument as String
            // Deleting under EnvironmentStore.lock means the delete cannot interleave with the
            // write in kind 1, which takes the same lock.
            synchronized(EnvironmentStore.lock) { store.context.deleteFile(EnvironmentStore.fileName(envId)) }; Unit
        }
        1 -> {
            val store = target as EnvironmentStore; val state = argument as EnvironmentState
            try {
                // MODE_PRIVATE replaces any existing content with the full serialized state. use
                // closes the stream even when the write throws.
                synchronized(EnvironmentStore.lock) { store.context.openFileOutput(EnvironmentStore.fileName(state.envId), Context.MODE_PRIVATE).use { it.write(state.toByteArray()) } }
            } catch (e: IOException) {
                // Callers see a StateException that keeps the IOException as its cause.
                throw StateException("Failed to save environment state.", e)
            }; Unit
        }
        2 -> {
            val box = target as ResultBox
            val cache = box.cache
            val key = argument as String
            // Yields null both when the key is absent and when the stored value is null.
            val result = cache[key]?.value as CacheKey?
            if (result != null) cache[key] = CacheEntry(result, Date())
            result
        }
        3 -> {
            val box = target as ResultBox
            // Reverse lookup: returns the extra of the first entry whose value equals argument, in
            // the map's iteration order, or null when nothing matches.
            box.cache.map { CacheEntry(it.value.value, it.key) }.firstOrNull { it.value == argument }?.extra as String?
        }
        // Ids that are not in the cache are skipped by remove. The same id list is returned.
        4 -> { for (id in target as List<String>) (argument as ResultBox).cache.remove(id); target }
        5 -> {
            // Logs only when verbose logging is enabled for the FragmentManager tag.
            if (Log.isLoggable(FragmentManager.TAG, Log.VERBOSE)) Log.v(FragmentManager.TAG, "Animating to start")
            val item = target as o_2
            val animation = item.f
            // The !! throws a NullPointerException here if q is null.
            val fragment = item.q!!
            val container = argument as ViewGroup
            animation.d(fragment, m_2(item, container)); Unit
        }
        6 -> {
            val context = target as Context
            val fileName = "FlutterSharedPreferences.preferences_pb"
            // Builds only the path datastore/FlutterSharedPreferences.preferences_pb under the
            // application's filesDir. Nothing is created or read.
            File(context.applicationContext.filesDir, "datastore/${fileName}")
        }
        7 -> {
            val params = target as ClientFactoryParams
            val context = params.context as Context
            val builder = ServiceClientBuilder(context)
            // The config supplier runs before the builder block, and the task settings supplier
            // runs inside it, so the two suppliers are always called in that order.
            val config = (params.configSupplier as ThunkSupplier)() as ChannelBuilderConfig
            builder.also {
                // Each field assignment is preceded by a check that the builder is not yet built,
                // so configuring it once built fails.
                Preconditions.checkState(!it.built)
                it.channelConfig = ConfigAdapter(config, 4)
                val settings = (params.taskSettingsSupplier as ThunkSupplier)() as TaskSettings
                Preconditions.checkState(!it.built)
                it.taskSettings = ConfigAdapter(settings, 3)
                Preconditions.checkState(!it.built)
                it.built = true
            }
            // The argument ViewHandle is registered as a listener on the new client before the
            // client is returned.
            ServiceClient(builder).also { it.listeners.add(argument as ViewHandle) }
        }
        8 -> {
            val holder = target as ContextHolder
            val context = holder.context
            val storage = holder.storage.value as AdStorage
            val config = holder.config.value as AdConfig
            // The session reference comes from the argument component, while context, storage and
            // config come from the holder.
            val ref = (argument as AppComponent).sessionRef()
            AdSession(context, storage, config, ref)
        }
        9 -> {
            val callback = target as AdExpiredCallback; val adRequest = argument as AdRequest
            // Any exception from the callback is logged and swallowed, so it never escapes invoke.
            try { callback.onAdExpired(adRequest) } catch (e: Exception) { AdLogger.error("Error delivering onAdExpired callback", e) }
            Unit
        }
        10 -> {
            val event = argument as SessionEvent
            val payload = MultiHandler(event)
            // Each call passes a fresh ResultBox, starting at SESSION_NOT_STARTED, as the
            // handler's callback.
            val callback = ResultBox(RequestStatus.SESSION_NOT_STARTED)
            (target as SessionHandler).handle(payload, callback)
            Unit
        }
        // Mirrors kind 10 for a ResponseEvent and a ResponseHandler.
        11 -> {
            val event = argument as ResponseEvent
            val payload = MultiHandler(event)
            val callback = ResultBox(RequestStatus.SESSION_NOT_STARTED)
            (target as ResponseHandler).handle(payload, callback)
            Unit
        }
        12 -> {
            val holder = target as ComponentHolder
            val factory = holder.factory as ComponentFactory
            val container = factory.container
            // The session options come from the argument and the tracker from the holder. Every
            // other dependency is taken from the factory's container, in this constructor order.
            AdSessionManager(
                container.contextHolder(),
                container.appComponent(),
                (argument as SessionOptions),
                (container.stateLazy.value as StateProvider),
                (container.contextStateLazy.value as ContextState),
                holder.tracker as SessionTracker,
                (container.consentLazy.value as ConsentState),
                container.clientProvider(),
            )
        }
        13 -> {
            val ctx = target as ContextHolder
            val context = ctx.context
            val enriched = ContextWrapper(context, '\u0000')
            // The argument provider supplies a new client on each call. The context is wrapped
            // before being passed on.
            val client = (argument as ClientProvider).provideClient()
            AdLoader(enriched, client)
        }
        14 -> {
            val listener = target as d_2
            val response = argument as AdResult
            listener.a(response)
            Unit
        }
        15 -> {
            val container = target as AppComponent
            val context = container.contextHolder.context
            val state = container.providerState()
            val config = container.configStore()
            val ref = container.sessionRef()
            val prefs = container.contextHolder.sharedPreferences()
            val pref = container.preferenceLazy.value as PreferenceProvider
            val settings = container.settingsLazy.value as SettingsState
            val path = container.pathProvider()
            val options = (argument as OptionsHolder).settingsLazy.value as SettingsProvider
            val time = container.timeLazy.value as TimeProvider
            // The options come from the argument holder, and null fills the tenth position.
            // Everything else is drawn from the container.
            AdCacheStore(context, state, config, ref, prefs, pref, settings, path, options, null, time)
        }
        16 -> {
            val factory = target as ContextFunction
            val arg = argument as AppComponent
            val value = factory(arg.contextHolder)
            // The factory's result is wrapped in an AtomicReference so that holders can swap it
            // atomically.
            AtomicReference(value)
        }
        17 -> {
            (target as DatabaseHolder).migrations.register(argument as MigrationListener)
            Unit
        }
        18 -> {
            val db = (target as DatabaseHolder).database()
            val snapshot = argument as EnvironmentStateSnapshot
            val maxSize = snapshot.settings.maxSize()
            // A non-positive size is stored as -1. For example, 0 is stored as -1 and 5000 as
            // 5000. The log line still prints the raw value.
            db.maxSize = if (maxSize > 0) maxSize else -1
            UploadLog.log("Maximum size of database set to $maxSize bytes.")
            Unit
        }
        19 -> {
            val db = (target as DatabaseHolder).database()
            val state = argument as EnvironmentState
            // Passes an operation named setIdentityIfNull to the database writer, carrying the
            // envId, userId and identity of the state.
            db.writer.submit("setIdentityIfNull", IdentityUpdate(1, state.envId, state.userId, state.identity))
            Unit
        }
        20 -> {
            val manager = (target as DatabaseHolder).cacheManager()
            val identifier = argument as String
            // Returns whatever the cache manager's fetch yields for the identifier.
            manager.fetch(KeyRequest(identifier, 0))
        }
        21 -> {
            val options = target as Options
            val provider = argument as DatabaseHolder
            // The two flags are checked independently. If both are true, startTask is scheduled
            // and then stopTask, each through Scope.execute.
            if (options.d()) { val worker = provider.worker(); Scope.execute { worker.startTask() } }
            if (options.e()) { val worker = provider.worker(); Scope.execute { worker.stopTask() } }
            Unit
        }
        else -> {
            val task = target as EventHolder
            (task.listener as EventListener).onEvent(argument as EventPayload)
            Unit
        }
    }

    // Creates the onAdExpired delivery task; the third argument is not used.
    constructor(callback: AdExpiredCallback, adRequest: AdRequest, config: ConfigHolder) : this(9, callback, adRequest)
}
