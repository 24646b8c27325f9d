// Stand-in for a Play services internal class whose C builds an error result; plain replacement so the
// project's code runs. It logs the error and keeps the last one for a reader to check.
package com.google.android.gms.common.api.internal

import android.util.Log

class a_2 {
    companion object {
        var last: List<Any?>? = null

        /** Builds the error as [code, message, details], logs and remembers it. */
        fun C(code: String, message: String, details: Any?): List<Any?> {
            Log.w("a_2", "$code: $message")
            return listOf(code, message, details).also { last = it }
        }
    }
}
