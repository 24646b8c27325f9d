// Stand-in for the IronSource native ad listener interface; plain replacement so the project's code runs.
package com.ironsource.mediationsdk.ads.nativead.interfaces

interface NativeAdSmashListener
