/*
 * OkHttp interceptor that wraps each response body in a ProgressSource. That source reports the
 * download percent to this interceptor's listener and to a shared listener map keyed by URL.
 * GlideRequestListener removes a URL's entry when its load ends.
 */
package image

import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okio.buffer
import java.util.HashMap

class ProgressInterceptor(
    internal val listener: ((Int) -> Unit)? = null
) : Interceptor {
    companion object {
        /**
         * Keyed by the request URL string as OkHttp renders it, so a registration must use that
         * same form.
         */
        internal val listenersByTag: HashMap<String, (Int) -> Unit> = HashMap()

        @Synchronized
        fun removeListener(tag: String) {
            if (listenersByTag.containsKey(tag)) {
                listenersByTag.remove(tag)
            }
        }
    }

    internal val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val tag = request.url.toString()

        val response = chain.proceed(request)

        // A response without a body is returned unchanged; otherwise only the body is swapped,
        // keeping its content type and length.
        response.body?.let {
            return response
                .newBuilder()
                .body(
                    RealResponseBody(
                        it.contentType()?.toString(),
                        it.contentLength(),
                        ProgressSource(this, it, tag, it.source()).buffer()
                    )
                )
                .build()
        }

        return response
    }
}
