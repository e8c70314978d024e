/*
 * Pairs a support request with an optional comment, a list position (default 0) and a notify flag
 * (default false).
 */
package app.support.ticket

import zendesk.support.Comment
import zendesk.support.Request

data class TicketRequestComment(val request: Request, var comment: Comment?, val position: Int? = 0, val notify: Boolean? = false)
