/*
 * Builds the OkHttp client that ApiClient.okHttpClient creates lazily: the header interceptor
 * first, then logging, a disk cache under the app cache directory and 15 s timeouts.
 */
package app.network2

import appcontext.AppContextHolder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.util.concurrent.TimeUnit

object OkHttpClientFactory : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(HeaderInterceptor)
        val loggingInterceptor = HttpLoggingInterceptor(LogcatLogger())
        // The level is read once, when the client is built, so changing ApiClient.DEBUG afterwards
        // does not change logging.
        loggingInterceptor.level = if (ApiClient.DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        loggingInterceptor.redactHeader("Authorization")
        // Added after HeaderInterceptor, so logged requests show the added headers, with
        // Authorization masked.
        builder.addInterceptor(loggingInterceptor)
        val cacheDir = AppContextHolder.getContext().cacheDir
        // 500 MiB response cache
        builder.cache(Cache(File(cacheDir, "/http/cache"), 524288000L))
        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.readTimeout(15L, TimeUnit.SECONDS)
        builder.writeTimeout(15L, TimeUnit.SECONDS)
        return builder.build()
    }
}
