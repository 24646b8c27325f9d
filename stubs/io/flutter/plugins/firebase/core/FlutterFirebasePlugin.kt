// Stand-in for the Flutter Firebase plugin base; small working replacement holding its shared thread pool.
package io.flutter.plugins.firebase.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FlutterFirebasePlugin {
    companion object {
        val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    }
}
