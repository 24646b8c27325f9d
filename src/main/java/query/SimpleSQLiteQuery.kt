package query

import androidx.sqlite.db.SupportSQLiteQuery

/** A query given as plain SQL. */
class SimpleSQLiteQuery(override val sql: String) : SupportSQLiteQuery
