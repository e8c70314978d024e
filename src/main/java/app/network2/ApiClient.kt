package app.network2

import android.annotation.SuppressLint
import appcontext.AppContextHolder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import kotlin.reflect.KClass

/**
 * apiDomain names the production host a client stands for; requests go to the base-URL setting
 * (AppContextHolder.baseUrl, set in ZalderoApp), which runs and tests point at this machine.
 */
sealed class ApiClient(val apiDomain: String) {

    /**
     * Each domain builds its Retrofit lazily, again when the base-URL setting changes. All domains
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
        val baseUrl = AppContextHolder.baseUrl.get()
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

        internal val okHttpClient: Lazy<OkHttpClient> = lazy(OkHttpClientFactory)
    }

    object Main : ApiClient("https://api.app.example")

    object ZendeskCallback : ApiClient("https://zendesk.callback.app.example")
}
