package functions

import ads.ContextHolder

/** Makes a value from an ad context holder. */
fun interface ContextFunction {
    operator fun invoke(holder: ContextHolder): Any?
}

/** Gives the holder's ad preferences. */
object SharedPreferencesFunction : ContextFunction {
    override fun invoke(holder: ContextHolder): Any? = holder.sharedPreferences()
}
