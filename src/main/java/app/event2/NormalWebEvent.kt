package app.event2

/**
 * Member objects are compared by identity, so equal events need the same singleton type instance.
 */
data class NormalWebEvent(
    val key: String,
    val type: EventType,
    val firstValue: String? = null,
    val secondValue: String? = null,
    val thirdValue: String? = null
) {
    /**
     * When expressions over this sealed type need no else branch, so each new member must be
     * handled there.
     */
    sealed class EventType {
        object Beta : EventType()
        object Alpha : EventType()
        object Lambda : EventType()
        object Iota : EventType()
        object Nu : EventType()
        object Zeta : EventType()
        object Theta : EventType()
        object Eta : EventType()
        object Mu : EventType()
        object Epsilon : EventType()
        object Delta : EventType()
        object Gamma : EventType()
        object Kappa : EventType()
    }
}
