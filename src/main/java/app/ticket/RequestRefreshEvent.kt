package app.ticket

/** A ticket changed on the server (e.g. a push arrived): the ticket list reloads. */
class RequestRefreshEvent(val refresh: Boolean = true)
