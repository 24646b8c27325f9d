package firebasecore

/** What the other side gets back for an initialized app. */
data class InitializedApp(val name: String, val options: AppOptions)
