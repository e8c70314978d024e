package support.model

import zendesk.support.Request

/** A ticket as the support service returns it. */
class SupportTicketDetail(val request: Request)
