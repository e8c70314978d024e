/*
 * Bundles immutable connection, retry, token and max-age settings in one object.
 */
package login.params

class RequestOptions (
    val useSsl: Boolean,
    val port: Int,
    val host: String,
    val path: String,
    val retries: Int,
    val token: String,
    val maxAge: Int
)
