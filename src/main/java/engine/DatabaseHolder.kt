package engine

import android.content.Context
import cache.KeyCache
import listeners.MigrationListener
import storage.DataStore
import work.Worker
import java.util.concurrent.CopyOnWriteArrayList

/** The listeners told when the database is opened. */
class Migrations {
    val listeners = CopyOnWriteArrayList<MigrationListener>()

    fun register(listener: MigrationListener) = listeners.add(listener)
}

/** The data engine's parts: the data store (opened on first use), its key cache and its worker. */
class DatabaseHolder(context: Context, name: String, private val cache: KeyCache) {
    val migrations = Migrations()
    private val store = lazy { DataStore(context, name).also { s -> migrations.listeners.forEach { it.onOpen(s) } } }
    private val worker = lazy { Worker(name) }

    fun database() = store.value
    fun cacheManager() = cache
    fun worker() = worker.value
}
