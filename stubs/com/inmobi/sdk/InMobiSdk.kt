// Stand-ins for the InMobi SDK entry point and its init listener; plain replacements so the project's
// code runs. InMobiSdk.a keeps the values of its last call.
package com.inmobi.sdk

import android.content.Context
import org.json.JSONObject

object InMobiSdk {
    var last: List<Any?>? = null

    fun a(a: Context, b: SdkInitializationListener, c: String, d: JSONObject) { last = listOf(a, b, c, d) }
}

interface SdkInitializationListener
