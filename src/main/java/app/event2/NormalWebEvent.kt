/*
 * Holds a keyed event whose kind comes from a closed set of singleton types, plus up to three
 * optional string values that default to null.
 */
package app.event2

data class NormalWebEvent(
    val key: String,
    val type: EventType,
    val firstValue: String? = null,
    val secondValue: String? = null,
    val thirdValue: String? = null
) {
    /**
     * Sealed with thirteen object subtypes, so a when over the type can be exhaustive without an
     * else branch.
     */
    sealed class EventType {
        object Finish : EventType()
        object GoBack : EventType()
        object VerticalScrollBar : EventType()
        object HorizontalScrollBar : EventType()
        object NativeBack : EventType()
        object OpenNewWeb : EventType()
        object Review : EventType()
        object Login : EventType()
        object GetIdToken : EventType()
        object SendData : EventType()
        object Result : EventType()
        object LifecycleCallback : EventType()
        object AppStateCallback : EventType()
    }
}
