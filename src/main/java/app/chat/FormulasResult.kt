/*
 * Data class carrying a boolean outcome with an error code and message, compared by value.
 */
package app.chat

data class FormulasResult(
    val result: Boolean,
    val errorCode: Int,
    val msg: String
)
