/*
 * Lets a WebView fetch only GET requests under /webapp/_nuxt/ through a shared client, and lets
 * the WebView load all other requests itself. The client's disk cache is created on first use
 * under the app cache directory. A fetched response is converted to a WebResourceResponse whose
 * stream is read by the WebView.
 */
package intercept

import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.network2.HeaderInterceptor
import appcontext.AppContextHolder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Serves the web app's built files (the scripts, styles and images under /webapp/_nuxt/) through an
 * HTTP client with a disk cache, sent with the app's default headers, so a page opened again loads
 * them from the cache. Any other request, and any failure, is left to the WebView (null).
 */
object WebResourceInterceptor {

    /**
     * Built lazily, so the application context must be available by the first intercepted request.
     * The cache holds up to 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(File(AppContextHolder.getContext().cacheDir, "web_cache"), 50L * 1024 * 1024))
            .build()
    }

    fun intercept(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url ?: return null
        if (request.method != "GET" || url.path?.contains("/webapp/_nuxt/") != true) {
            return null
        }
        val builder = Request.Builder().url(url.toString())
        request.requestHeaders?.forEach { (name, value) -> builder.header(name, value) }
        // Default headers go in after the page's own. header() replaces an earlier value of the
        // same name, so the defaults win.
        HeaderInterceptor.defaultHeaders.forEach { (name, value) -> builder.header(name, value) }
        // The call is synchronous, so intercept must be called off the main thread, as WebView
        // does for this callback.
        val response = client.newCall(builder.build()).execute()
        if (!response.isSuccessful) {
            response.close()
            return null
        }
        val body = response.body ?: return null
        // The MIME type comes from the Content-Type header, else from the URL extension. For
        // example, ".../app.js" gives the type registered for "js". Failing both, it falls back to
        // a generic binary type.
        val mimeType = body.contentType()?.let { "${it.type}/${it.subtype}" }
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url.toString()))
            ?: "application/octet-stream"
        val encoding = body.contentType()?.charset()?.name() ?: "utf-8"
        val headers = response.headers.toMultimap().mapValues { it.value.joinToString(",") }
        // A response may carry an empty message, and WebResourceResponse rejects an empty reason
        // phrase.
        val reason = response.message.ifBlank { "OK" }
        return WebResourceResponse(mimeType, encoding, response.code, reason, headers, body.byteStream())
    }
}
