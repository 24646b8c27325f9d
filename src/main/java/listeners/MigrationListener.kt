package listeners

import storage.DataStore

/** Told when the database is opened, so it can bring the store's data up to date. */
fun interface MigrationListener {
    fun onOpen(store: DataStore)
}
