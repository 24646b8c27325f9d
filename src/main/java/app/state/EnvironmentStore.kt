package app.state

import android.content.Context
import android.net.ConnectivityManager

/** Keeps each environment's saved state in its own private file; saves and deletes share [lock]. */
class EnvironmentStore(val context: Context) {
    companion object {
        val lock = Any()

        fun fileName(envId: String) = "heap-environment-$envId.state"
    }
}

/** Lazily made services of one context: the shared environment store and the connectivity manager. */
class ConnectivityHolder(val context: Context, kind: Int) {
    val store = lazy { EnvironmentStore(context) }
    val connectivityManager = lazy { context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
}
