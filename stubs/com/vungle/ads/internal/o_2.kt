// Stand-in for a Vungle SDK internal class; plain replacement so the project's code runs.
// a keeps the values of its last call.
package com.vungle.ads.internal

import android.content.Context
import holders.Holder

class o_2 {
    companion object {
        var last: List<Any?>? = null

        fun a(a: Context, b: String, c: o_2, d: Holder) { last = listOf(a, b, c, d) }
    }
}
