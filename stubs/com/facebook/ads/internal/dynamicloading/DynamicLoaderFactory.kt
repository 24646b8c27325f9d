// Stand-in for the Audience Network dynamic loader: hands out the MediaView API without loading
// any SDK code. Plain replacement so the project's code runs.
package com.facebook.ads.internal.dynamicloading

import android.content.Context
import android.util.Log
import com.facebook.ads.MediaViewApi

object DynamicLoaderFactory {
    fun makeLoader(context: Context): DynamicLoader {
        Log.d("DynamicLoaderFactory", "makeLoader $context")
        return DynamicLoader()
    }
}

class DynamicLoader {
    fun createMediaViewApi() = MediaViewApi()
}
