package request

/** A request for an ad of one placement. */
class AdRequest(val placementId: String)
