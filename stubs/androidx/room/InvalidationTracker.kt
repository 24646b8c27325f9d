// Stand-in for Room's InvalidationTracker: a TEMP log table with a row per tracked table, triggers
// that flag the row on every change, the statement that clears the flags, the refresh request and
// the observers to tell which tables changed (TaskRunnable kind 8 does the refresh).
package androidx.room

import android.database.sqlite.SQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean

class InvalidationTracker(val database: RoomDatabase, private vararg val tableNames: String) {
    val pendingRefresh = AtomicBoolean(false)
    val observerMap = LinkedHashMap<Observer, ObserverWrapper>()
    var cleanupStatement: SQLiteStatement? = null

    /** Installs the log table and its triggers once; true when the tracker can be used. */
    fun ensureInitialization(): Boolean {
        if (cleanupStatement == null) {
            val db = database.openHelper.writableDatabase
            db.execSQL(
                "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log " +
                    "(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)",
            )
            tableNames.forEachIndexed { id, table ->
                db.execSQL("INSERT OR IGNORE INTO room_table_modification_log VALUES (?, ?)", arrayOf(id, 0))
                for (op in arrayOf("INSERT", "UPDATE", "DELETE")) {
                    // Trigger bodies take no parameters, so the table id is written into it.
                    db.execSQL(
                        "CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_${table}_$op` " +
                            "AFTER $op ON `$table` BEGIN UPDATE room_table_modification_log " +
                            "SET invalidated = 1 WHERE table_id = $id AND invalidated = 0; END",
                    )
                }
            }
            cleanupStatement = db.compileStatement(
                "UPDATE room_table_modification_log SET invalidated = ? WHERE invalidated = ?",
            ).apply {
                bindLong(1, 0)
                bindLong(2, 1)
            }
        }
        return true
    }

    fun addObserver(observer: Observer) = synchronized(observerMap) {
        ensureInitialization()
        observerMap[observer] = ObserverWrapper(observer, observer.tables.map(tableNames::indexOf))
    }

    abstract class Observer(vararg val tables: String) {
        abstract fun onInvalidated(tables: Set<String>)
    }

    class ObserverWrapper(private val observer: Observer, private val tableIds: List<Int>) {
        fun notifyByTableInvalidStatus(invalidatedTableIds: Set<Int>) {
            val tables = observer.tables.filterIndexed { i, _ -> tableIds[i] in invalidatedTableIds }.toSet()
            if (tables.isNotEmpty()) observer.onInvalidated(tables)
        }
    }
}
