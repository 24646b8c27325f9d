// Stand-in for androidx.sqlite's SupportSQLiteQuery: a query a RoomDatabase can run.
package androidx.sqlite.db

interface SupportSQLiteQuery {
    val sql: String
}
