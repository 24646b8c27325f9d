package support

import android.content.Context

/** The context handed to an ad loader: the caller's context, marked with a [variant]. */
class ContextWrapper(base: Context, val variant: Char) : android.content.ContextWrapper(base)
