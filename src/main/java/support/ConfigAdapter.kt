package support

import functions.ThunkSupplier

/** Supplies one configured value to a builder; [kind] tells which setting (3 task settings, 4 channel config). */
class ConfigAdapter(private val value: Any?, val kind: Int) : ThunkSupplier {
    override fun invoke(): Any? = value
}
