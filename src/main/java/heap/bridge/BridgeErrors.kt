package heap.bridge

/** A bridged call carried an argument of the wrong type, or lacked a required one. */
class InvalidBridgeArgument : Exception()

/** A bridged call named a method the bridge does not know. */
class UnknownBridgeMethod : Exception()
