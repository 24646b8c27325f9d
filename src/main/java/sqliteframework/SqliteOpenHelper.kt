package sqliteframework

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens a database (in memory when name is null) and creates its tables from schema statements. */
class SqliteOpenHelper(context: Context, name: String?, private val schema: List<String>) :
    SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) = schema.forEach(db::execSQL)

    // The schema uses CREATE ... IF NOT EXISTS, so an upgrade re-applies it.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = onCreate(db)
}
