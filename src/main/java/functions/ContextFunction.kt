package functions

import ads.ContextHolder

/** Makes a value from an ad context holder. */
fun interface ContextFunction {
    operator fun invoke(holder: ContextHolder): Any?
}
