package firebasecore

/** The options the other side asks an app to be initialized with; apiKey and appId are required. */
data class AppOptions(
    val apiKey: String?,
    val appId: String?,
    val messagingSenderId: String?,
    val projectId: String?,
    val authDomain: String? = null,
    val databaseUrl: String? = null,
    val storageBucket: String? = null,
    val trackingId: String? = null)
