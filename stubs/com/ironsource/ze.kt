// Stand-ins for IronSource SDK internal classes; plain replacements so the project's code runs.
// ze.b keeps the values of its last call.
package com.ironsource

import android.content.Context

object ze {
    var last: List<Any?>? = null

    fun b(a: re, b: Context, c: te, d: Context) { last = listOf(a, b, c, d) }
}

class re

class te
