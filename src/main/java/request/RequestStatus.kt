/*
 * Request states; SESSION_NOT_STARTED is the only one.
 */
package request

enum class RequestStatus { SESSION_NOT_STARTED }
