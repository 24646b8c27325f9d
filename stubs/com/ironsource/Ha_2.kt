// Stand-ins for IronSource SDK internal classes; plain replacements so the project's code runs.
// Ha_2.b keeps the values of its last call.
package com.ironsource

class Ha_2 {
    companion object {
        var last: List<Any?>? = null

        fun b(a: Ha_2, b: L2, c: i3_2, d: Long?) { last = listOf(a, b, c, d) }
    }
}

class L2

class i3_2
