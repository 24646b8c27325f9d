/*
 * Plain holders and providers for the ad parts, wired together by hand. AppComponent and
 * ComponentContainer hand back the parts they were given through accessor methods. The Lazy parts
 * are made only when their value is first read. AppComponent.sessionRef returns its own
 * AtomicReference rather than a copy, so a write through it reaches every holder of that same
 * reference. Paths are built here, but no directory is created.
 */
package ads

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import client.ServiceClient
import tracking.SessionTracker
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * These value holders keep their arguments as given, so a map passed in is not copied and later
 * changes to a mutable one show through.
 */
class AdStorage(val directory: File)
class AdConfig(val values: Map<String, Any?>)
class ConfigHolder(val config: AdConfig)
class ConsentState(val granted: Boolean)
class ContextState(val foreground: Boolean)
class StateProvider(val initialized: Boolean)
class SessionOptions(val timeoutMs: Long)
class SettingsState(val values: Map<String, Any?>)
class SettingsProvider(val values: Map<String, Any?>)
class PreferenceProvider(val preferences: SharedPreferences)
class OptionsHolder(val settingsLazy: Lazy<Any>)
class TimeProvider(val clock: () -> Long)
class ViewHandle(val viewId: Int)

/** Makes the service client an ad loader uses. */
class ClientProvider(private val create: () -> ServiceClient) {
    /**
     * Calls create on every call, so the result is whatever the lambda returns: a new client
     * unless the lambda reuses one.
     */
    fun provideClient() = create()
}

/** The ad context, its storage and config (made on first use) and its preferences. */
class ContextHolder(val context: Context, val storage: Lazy<Any>, val config: Lazy<Any>) {
    /**
     * Looks up the private "ads" preferences on each call rather than keeping them.
     */
    fun sharedPreferences(): SharedPreferences = context.getSharedPreferences("ads", Context.MODE_PRIVATE)
}

/** The app-wide ad parts. */
class AppComponent(
    val contextHolder: ContextHolder, private val state: StateProvider, private val config: ConfigHolder,
    private val session: AtomicReference<String?>, val preferenceLazy: Lazy<Any>, val settingsLazy: Lazy<Any>, val timeLazy: Lazy<Any>,
) {
    fun providerState() = state
    fun configStore() = config
    fun sessionRef() = session
    /**
     * Only builds the path filesDir/ads; the directory is not created here.
     */
    fun pathProvider() = File(contextHolder.context.filesDir, "ads")
}

/** The parts a session manager is built from. */
class ComponentContainer(
    private val holder: ContextHolder, private val app: AppComponent, private val clients: ClientProvider,
    val stateLazy: Lazy<Any>, val contextStateLazy: Lazy<Any>, val consentLazy: Lazy<Any>,
) {
    fun contextHolder() = holder
    fun appComponent() = app
    fun clientProvider() = clients
}

class ComponentFactory(val container: ComponentContainer)

class AdSession(val context: Context, val storage: AdStorage, val config: AdConfig, val sessionRef: AtomicReference<String?>)

class AdSessionManager(
    val contextHolder: ContextHolder, val app: AppComponent, val options: SessionOptions, val state: StateProvider,
    val contextState: ContextState, val tracker: SessionTracker, val consent: ConsentState, val clients: ClientProvider,
)

class AdLoader(val context: Context, val client: ServiceClient)

class AdCacheStore(
    val context: Context, val state: StateProvider, val config: ConfigHolder, val sessionRef: AtomicReference<String?>,
    val preferences: SharedPreferences, val preferenceProvider: PreferenceProvider, val settings: SettingsState,
    val directory: File, val options: SettingsProvider, val legacyDirectory: File?, val time: TimeProvider,
)

object AdLogger {
    /**
     * Logs at error level under the tag "Ads", with the cause's stack trace.
     */
    fun error(message: String, cause: Throwable) = Log.e("Ads", message, cause)
}
