/*
 * Holds a ticket id as an event. Equality and hashing depend only on that id, so two events for
 * the same ticket compare equal.
 */
package ticket

class FetchDatabaseEvent(val myTicketId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FetchDatabaseEvent) return false
        if (myTicketId != other.myTicketId) return false
        return true
    }

    /**
     * Matches equals by hashing only myTicketId.
     */
    override fun hashCode(): Int {
        return myTicketId.hashCode()
    }

    override fun toString(): String {
        return "FetchDatabaseEvent(myTicketId=$myTicketId)"
    }
}
