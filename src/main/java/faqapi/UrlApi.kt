/*
 * Retrofit service for a GET whose whole address comes from the argument.
 */
package faqapi

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** Fetches a URL the FAQ flow names, answering the raw body. */
interface UrlApi {
    @GET
    fun get(@Url url: String): Call<ResponseBody>
}
