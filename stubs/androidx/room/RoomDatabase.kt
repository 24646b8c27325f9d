// Stand-in for Room's RoomDatabase over android.database.sqlite: its open helper, the close lock
// that keeps it open while held, its transaction test and raw queries.
package androidx.room

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

open class RoomDatabase(val openHelper: SQLiteOpenHelper) {
    private val lock = ReentrantReadWriteLock()

    fun `getCloseLock$room_runtime_release`(): Lock = lock.readLock()

    fun close() = lock.write { openHelper.close() }

    fun inTransaction() = openHelper.writableDatabase.inTransaction()

    fun query(query: SupportSQLiteQuery): Cursor = openHelper.writableDatabase.rawQuery(query.sql, null)
}
