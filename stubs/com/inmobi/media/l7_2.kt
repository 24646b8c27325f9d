// Stand-ins for InMobi SDK internal classes; plain replacements so the project's code runs.
// l7_2.a keeps the values of its last call.
package com.inmobi.media

import android.content.Context

class l7_2 {
    companion object {
        var last: List<Any?>? = null

        fun a(a: l7_2, b: Context, c: String, d: e7_2) { last = listOf(a, b, c, d) }
    }
}

class e7_2
