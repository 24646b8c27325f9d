// Stand-in for the Play services Preconditions helper; plain replacement so the project's code runs.
package com.google.android.gms.common.internal

object Preconditions {
    /** Returns [value], or throws IllegalArgumentException with [message] when it is null or empty. */
    fun checkNotEmpty(value: String?, message: Any): String {
        require(!value.isNullOrEmpty()) { message.toString() }
        return value
    }
}
