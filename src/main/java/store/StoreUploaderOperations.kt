package store

import android.database.Cursor
import model.PendingMessage
import model.UploadUser
import storage.DataStore
import upload.DataStoreUploader

/**
 * Turns a query's rows into its answer. Kind 1 reads (environment id, user id, session id) rows,
 * from column [firstColumn] on, into one UploadUser per user with its non-null sessions.
 */
class QueryMapper(val kind: Int, val firstColumn: Int) {
    fun map(cursor: Cursor): Any? = when (kind) {
        1 -> {
            val sessions = LinkedHashMap<Pair<String, String>, MutableList<String>>()
            while (cursor.moveToNext()) {
                val user = cursor.getString(firstColumn) to cursor.getString(firstColumn + 1)
                val ids = sessions.getOrPut(user) { mutableListOf() }
                cursor.getString(firstColumn + 2)?.let(ids::add)
            }
            sessions.map { (user, ids) -> UploadUser(user.first, user.second, ids) }
        }
        else -> throw IllegalArgumentException("Unknown mapper kind $kind")
    }
}

/** The uploader's reads and deletes on the store's users and pending messages. */
class StoreUploaderOperations(val database: DataStore) : DataStoreUploader {
    override fun getIdentity(environmentId: String, userId: String): String? = database.readableDatabase.rawQuery(
        "SELECT identity FROM users WHERE environment_id = ? AND user_id = ?",
        arrayOf(environmentId, userId),
    ).use { if (it.moveToFirst()) it.getString(0) else null }

    /** The oldest pending messages of one session, at most [limit]. */
    override fun getPendingMessages(limit: Int, environmentId: String, userId: String, sessionId: String) =
        database.readableDatabase.rawQuery(
            "SELECT id, payload FROM pending_messages WHERE environment_id = ? AND user_id = ? AND session_id = ? " +
                "ORDER BY id LIMIT ?",
            arrayOf(environmentId, userId, sessionId, limit.toString()),
        ).use { cursor ->
            val messages = mutableListOf<PendingMessage>()
            while (cursor.moveToNext()) messages += PendingMessage(cursor.getLong(0), cursor.getString(1))
            messages
        }

    override fun deleteMessages(ids: List<Long>) {
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            for (id in ids) db.execSQL("DELETE FROM pending_messages WHERE id = ?", arrayOf(id))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
