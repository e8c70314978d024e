package app.ticket

/** The event asking a ticket's screen to reload the ticket's stored messages. */
typealias TicketFetchEvent = ticket.FetchDatabaseEvent
