package interactions

/** The built-in kinds of user interaction; any other kind is tracked by its custom name. */
enum class InteractionType { TOUCH, CLICK, SUBMIT, CHANGE, UNSPECIFIED }

/** One element of the view hierarchy an interaction went through, innermost first. */
class InteractionNode(val tagName: String, val text: String?, val classname: String?, val elementId: String?, val href: String?, val accessibilityLabel: String?, val referencingPropertyName: String?, val attributes: MutableMap<String, String>)
