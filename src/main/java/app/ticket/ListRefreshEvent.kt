package app.ticket

/** A ticket's messages changed: the ticket list reloads. */
class ListRefreshEvent
