package firebaseapp

/** The settings an app is initialized with. */
data class FirebaseConfig(
    val appId: String,
    val apiKey: String,
    val databaseUrl: String?,
    val trackingId: String?,
    val senderId: String?,
    val storageBucket: String?,
    val projectId: String?)
