package components

/** The outcome of one ad load for a placement. */
class AdResult(val placement: String, val loaded: Boolean)
