// Stand-in for the IronSource native ad adapter; plain replacement so the project's code runs.
// a keeps the values of its last call.
package com.ironsource.adapters.ironsource.nativeAd

import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import org.json.JSONObject

class IronSourceNativeAdAdapter {
    companion object {
        var last: List<Any?>? = null

        fun a(a: IronSourceNativeAdAdapter, b: JSONObject, c: NativeAdSmashListener, d: String) { last = listOf(a, b, c, d) }
    }
}
