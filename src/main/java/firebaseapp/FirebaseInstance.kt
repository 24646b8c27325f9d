package firebaseapp

import android.content.Context

/** An initialized app: its [name], its [config] and the application context it runs in. */
class FirebaseInstance(val name: String, val config: FirebaseConfig, val context: Context) {
    companion object {
        private val apps = HashMap<String, FirebaseInstance>()

        /** Creates and keeps the app [name]; a name that is already kept throws IllegalStateException. */
        fun initialize(config: FirebaseConfig, context: Context, name: String): FirebaseInstance = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            FirebaseInstance(name, config, context.applicationContext).also { apps[name] = it }
        }
    }
}
