/*
 * Single-method contract: implementers put their work in execute, which takes no arguments.
 */
package app.statistics

interface Action {
    fun execute()
}
