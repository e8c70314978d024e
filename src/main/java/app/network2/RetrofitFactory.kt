package app.network2

import app.solraren.getMainHandler
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RetrofitFactory(private val baseUrl: String) : () -> Retrofit {

    override fun invoke(): Retrofit {
        return Retrofit.Builder()
            .client(ApiClient.okHttpClient.value)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            // Callbacks run on the main thread, as Retrofit does on a device; on a JVM host (tests)
            // it would otherwise call them on OkHttp's threads.
            .callbackExecutor { getMainHandler().post(it) }
            .build()
    }
}
