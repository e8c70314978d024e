package app.network2

import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RetrofitFactory(private val baseUrl: String) : () -> Retrofit {

    override fun invoke(): Retrofit {
        return Retrofit.Builder()
            .client(ApiClient.okHttpClient.value)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .build()
    }
}
