/*
 * Wraps a value with an optional numeric code and message, both null by default.
 */
package app.chat

class TypedResult<T>(
    val value: T,
    val code: Int? = null,
    val message: String? = null
) {

}
