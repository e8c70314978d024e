package app.network2

import android.annotation.SuppressLint
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import kotlin.reflect.KClass

/**
 * apiDomain is the host a client's requests go to, unless the apiBaseUrl setting (the system
 * property zaldero.apiBaseUrl, or set by a test) points every client at this machine.
 */
sealed class ApiClient(val apiDomain: String) {

    /**
     * Each domain builds its Retrofit lazily, again when the apiBaseUrl setting changes. All domains
     * share ApiClient.okHttpClient.
     */
    private var retrofit: Pair<String, Retrofit>? = null
    private val serviceCache = mutableMapOf<KClass<*>, Any>()

    /**
     * Synchronized, so concurrent callers create at most one service instance per interface for
     * each client.
     */
    @Synchronized
    operator fun <T : Any> get(clazz: KClass<T>): T {
        val baseUrl = apiBaseUrl ?: apiDomain
        if (retrofit?.first != baseUrl) {
            retrofit = baseUrl to RetrofitFactory(baseUrl).invoke()
            serviceCache.clear()
        }
        @Suppress("UNCHECKED_CAST")
        val cached = serviceCache[clazz] as? T
        if (cached != null) {
            return cached
        }
        return retrofit!!.second.create(clazz.java).also { serviceCache[clazz] = it }
    }

    @SuppressLint("LogConditional")
    companion object {
        /**
         * Read only when okHttpClient is first built. Later changes have no effect.
         */
        var DEBUG = false

        @Volatile
        var apiBaseUrl: String? = System.getProperty("zaldero.apiBaseUrl")

        internal val okHttpClient: Lazy<OkHttpClient> = lazy(OkHttpClientFactory)
    }

    object Main : ApiClient("https://api.app.example")

    object ZendeskCallback : ApiClient("https://zendesk.callback.app.example")
}
