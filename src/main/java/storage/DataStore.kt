package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import collections.EmptyParams
import store.QueryMapper

/** A missing identity to fill in for one user of an environment. */
class IdentityUpdate(val kind: Int, val environmentId: String, val userId: String?, val identity: String?)

/**
 * The SQLite store of users and their pending messages, in the database file [name]. Named queries
 * and writes are looked up by name; an unknown name is an error.
 */
class DataStore(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    /** Largest size in bytes the store may grow to, -1 for no limit; set as the database's maximum size. */
    var maxSize: Long = -1
        set(value) {
            field = value
            writableDatabase.setMaximumSize(if (value > 0) value else Long.MAX_VALUE)
        }

    val writer = Writer()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE users (environment_id TEXT NOT NULL, user_id TEXT NOT NULL, identity TEXT, " +
                "PRIMARY KEY (environment_id, user_id))",
        )
        db.execSQL(
            "CREATE TABLE pending_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, environment_id TEXT NOT NULL, " +
                "user_id TEXT NOT NULL, session_id TEXT NOT NULL, payload TEXT NOT NULL)",
        )
    }

    // Only version 1 exists.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        throw IllegalStateException("No upgrade from version $oldVersion to $newVersion")

    fun query(name: String, params: Any, mapper: QueryMapper): Any? = when (name) {
        // One row per user and session with pending messages; a user without any has one row with
        // a null session.
        "getUsersToUpload" -> readableDatabase.rawQuery(
            "SELECT u.environment_id, u.user_id, m.session_id FROM users u LEFT JOIN pending_messages m " +
                "ON m.environment_id = u.environment_id AND m.user_id = u.user_id " +
                "GROUP BY u.environment_id, u.user_id, m.session_id ORDER BY u.environment_id, u.user_id, MIN(m.id)",
            (params as EmptyParams).args,
        ).use(mapper::map)
        else -> throw IllegalArgumentException("Unknown query $name")
    }

    /** Runs named writes in the caller's thread. */
    inner class Writer {
        fun submit(name: String, params: Any) {
            when (name) {
                "setIdentityIfNull" -> {
                    val update = params as IdentityUpdate
                    writableDatabase.execSQL(
                        "UPDATE users SET identity = ? WHERE environment_id = ? AND user_id = ? AND identity IS NULL",
                        arrayOf(update.identity, update.environmentId, update.userId),
                    )
                }
                else -> throw IllegalArgumentException("Unknown write $name")
            }
        }
    }
}
