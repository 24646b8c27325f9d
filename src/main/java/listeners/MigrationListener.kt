package listeners

import logging.UploadLog
import storage.DataStore

/** Told when the database is opened, so it can bring the store's data up to date. */
fun interface MigrationListener {
    fun onOpen(store: DataStore)
}

/** Logs each opening of the database. */
object MigrationLogger : MigrationListener {
    override fun onOpen(store: DataStore) = UploadLog.debug("Database opened.")
}
