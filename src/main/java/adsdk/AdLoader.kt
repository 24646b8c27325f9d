package adsdk

import android.view.ViewGroup

/** Loads ads through its [requestHandler]. */
class AdLoader(val requestHandler: RequestHandler)

/** Performs the load request for an ad at a location; [size] is set for banners only. */
fun interface RequestHandler {
    fun load(location: String, loader: AdLoader, payload: String?, size: BannerSize?)
}

/** The view a banner is shown in and its size. */
class BannerSize(val view: ViewGroup, val width: Int, val height: Int)
