// Stand-in for the Chartboost mediation adapter's load listener; plain replacement that logs and
// remembers the result it was given.
package com.google.ads.mediation.chartboost

import android.util.Log
import components.AdResult

open class d_2 {
    var lastResult: AdResult? = null

    fun a(result: AdResult) {
        lastResult = result
        Log.d("Chartboost", "a(${result.placement}, ${result.loaded})")
    }
}
