/*
 * Receives flow values one at a time; as a fun interface it can be written as a suspending lambda.
 */
package flow

fun interface FlowCollector<in T> {
    suspend fun emit(value: T)
}
