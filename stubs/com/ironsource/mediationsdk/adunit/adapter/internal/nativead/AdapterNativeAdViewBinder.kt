// Stand-in for the IronSource native ad view binder; plain replacement so the project's code runs.
package com.ironsource.mediationsdk.adunit.adapter.internal.nativead

class AdapterNativeAdViewBinder
