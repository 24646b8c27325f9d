package holders

/** A mutable slot handed to a callee that reads or fills it. */
class Holder(var value: Any?)
