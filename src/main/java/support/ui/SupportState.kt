/*
 * A closed set of two singleton states, DefaultState and AlternateState.
 */
package support.ui

sealed class SupportState {
    object DefaultState : SupportState()
    object AlternateState : SupportState()
}
