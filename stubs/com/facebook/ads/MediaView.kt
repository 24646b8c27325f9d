// Stand-in for the Audience Network MediaView: a FrameLayout holding the API object, made by the
// dynamic loader, that renders the ad's media. Plain replacement so the project's code runs.
package com.facebook.ads

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory

class MediaView(context: Context) : FrameLayout(context) {
    @JvmField val mConstructorParams = MediaViewConstructorParams(context)
    @JvmField var mMediaViewApi: MediaViewApi = DynamicLoaderFactory.makeLoader(context).createMediaViewApi()
    @JvmField var mAdComponentViewApi: MediaViewApi? = null

    fun attachAdComponentViewApi(api: MediaViewApi) {
        mAdComponentViewApi = api
    }
}

class MediaViewConstructorParams(val context: Context)

class MediaViewApi {
    var initializedView: MediaView? = null

    fun initialize(params: MediaViewConstructorParams, view: MediaView) {
        Log.d("MediaViewApi", "initialize ${params.context} $view")
        initializedView = view
    }
}
