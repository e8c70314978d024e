/*
 * An unchecked exception that requires a message string.
 */
package core

class RuntimeFailure constructor(msg: String): RuntimeException(msg)
