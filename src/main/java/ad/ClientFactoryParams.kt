package ad

/** What a service client is made from: a context and suppliers of its channel config and task settings. */
class ClientFactoryParams(val context: Any, val configSupplier: Any, val taskSettingsSupplier: Any)
