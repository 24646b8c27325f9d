// Stand-ins for the LevelPlay native ad and its adapter data; plain replacements so the project's code
// runs. LevelPlayNativeAd.b keeps the values of its last call.
package com.ironsource.mediationsdk.ads.nativead

import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

class LevelPlayNativeAd {
    companion object {
        var last: List<Any?>? = null

        fun b(a: LevelPlayNativeAd, b: AdapterNativeAdData, c: AdapterNativeAdViewBinder, d: AdInfo) { last = listOf(a, b, c, d) }
    }
}

class AdapterNativeAdData
