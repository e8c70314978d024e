/*
 * Holds one process-wide mutable counter, which ActivityCountCallbacks raises and lowers.
 */
package app.solraren

internal object ActivityCounter { var startedCount = 0 }
