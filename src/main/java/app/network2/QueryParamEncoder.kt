/*
 * Sets one header on a request builder unless the key is empty, the value is blank, or the
 * original request already has a non-blank value for that key. The value is URL-encoded first, so
 * "a b" is sent as "a+b".
 */
package app.network2

import okhttp3.Headers
import okhttp3.Request
import java.net.URLEncoder

class QueryParamEncoder(
    private val existingParams: Headers,
    private val requestBuilder: Request.Builder
) : (Map.Entry<String, String>) -> Unit {

    override fun invoke(entry: Map.Entry<String, String>) {
        val key = entry.key.trim().toString()
        if (key.isEmpty()) return
        val value = entry.value
        if (value.isBlank()) return
        val existingValue = existingParams[key]
        if (existingValue != null && !existingValue.isBlank()) return
        val encodedValue = URLEncoder.encode(value, "UTF-8")
        requestBuilder.header(key, encodedValue)
    }
}
