/*
 * An Exception with a required message and an optional cause that defaults to null.
 */
package core

class StateException(message: String, cause: Throwable? = null) : Exception(message, cause)
