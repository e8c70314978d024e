/*
 * Glide model loader that fetches every GlideUrl through OkHttp, using a client that carries a
 * ProgressInterceptor. The factory creates that client lazily from ImageLoader.httpClient, or from
 * okHttpClient when it is null. It hands the same client to every loader it builds.
 */
package image

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import okhttp3.Call
import okhttp3.OkHttpClient

class OkHttpUrlLoader(private val mClient: Call.Factory) :
    ModelLoader<GlideUrl, InputStream> {

    override fun buildLoadData(
        model: GlideUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // Every GlideUrl is accepted and fetched through OkHttpStreamFetcher with this loader's
        // client, whose ProgressInterceptor reports the progress.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(mClient, model))
    }

    override fun handles(model: GlideUrl): Boolean {
        // Always true, so once registered this loader takes every GlideUrl model.
        return true
    }

    /**创建一个okHttp的加载工厂*/
    class OkHttpUrlLoaderFactory : ModelLoaderFactory<GlideUrl, InputStream> {
        private object ClientProvider {
            fun createClient(): OkHttpClient {
                return (ImageLoader.httpClient ?: ImageLoader.okHttpClient).newBuilder()
                    .addInterceptor(ProgressInterceptor())
                    .build()
            }
        }

        /**
         * Built once per factory on the first build() call, so later changes to
         * ImageLoader.httpClient do not reach it.
         */
        private val clientProvider: Lazy<OkHttpClient> = lazy {
            ClientProvider.createClient()
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(clientProvider.value)
        }

        /**
         * Nothing is released here, and the client stays with the factory.
         */
        override fun teardown() {}
    }
}
