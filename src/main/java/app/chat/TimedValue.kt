/*
 * Pairs a string value with a long time value, with no checks.
 */
package app.chat

class TimedValue(val value: String, val time: Long)
