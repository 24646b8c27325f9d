/*
 * Kind 0 creates a new EnvironmentStore from the holder's context; other kinds return
 * holder.store.value.
 */
package app.state

import functions.ThunkSupplier

class StoreProviderFactory(
    val holder: ConnectivityHolder,
    val kind: Int,
) : ThunkSupplier {
    override fun invoke(): Any? = when (kind) {
        0 -> EnvironmentStore(holder.context)
        else -> holder.store.value
    }
}
