// Stand-in for androidx.sqlite's SimpleSQLiteQuery: a query given as plain SQL.
package androidx.sqlite.db

class SimpleSQLiteQuery(override val sql: String) : SupportSQLiteQuery
