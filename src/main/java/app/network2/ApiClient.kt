package app.network2

import android.annotation.SuppressLint
import okhttp3.OkHttpClient
import kotlin.reflect.KClass

sealed class ApiClient(apiDomain: String) {

    /**
     * Each domain builds its Retrofit lazily. All domains share ApiClient.okHttpClient.
     */
    private val retrofit = lazy(RetrofitFactory(apiDomain))
    private val serviceCache = mutableMapOf<KClass<*>, Any>()

    /**
     * Synchronized, so concurrent callers create at most one service instance per interface for
     * each client.
     */
    @Synchronized
    operator fun <T : Any> get(clazz: KClass<T>): T {
        @Suppress("UNCHECKED_CAST")
        val cached = serviceCache[clazz] as? T
        if (cached != null) {
            return cached
        }
        return retrofit.value.create(clazz.java).also { serviceCache[clazz] = it }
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
