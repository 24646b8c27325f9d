package firebasecore

import android.content.Context
import firebaseapp.FirebaseInstance
import java.util.concurrent.ConcurrentHashMap

/** Initializes apps for the other side in the application [context]. */
class CorePlugin(val context: Context) {
    /** The app as the other side sees it: its name and options, with the auth domain cached for it. */
    fun initializedApp(app: FirebaseInstance) = app.config.run {
        InitializedApp(app.name, AppOptions(apiKey, appId, senderId, projectId, authDomains[app.name],
            databaseUrl, storageBucket, trackingId))
    }

    companion object {
        /** Auth domains by app name; they are not part of an app's config. */
        val authDomains: MutableMap<String, String> = ConcurrentHashMap()
    }
}
