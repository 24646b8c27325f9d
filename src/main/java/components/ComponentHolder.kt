package components

/** The parts an ad session manager is built from: the component factory and the session tracker. */
class ComponentHolder(val factory: Any, val tracker: Any)
