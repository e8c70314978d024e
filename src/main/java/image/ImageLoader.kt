/*
 * Wraps Glide behind a small builder. with() picks the Context or Activity constructor, the
 * setters record a source, placeholder, error image and cross-fade, and into() turns them into one
 * Glide request for an ImageView. Each request gets a GlideRequestListener that holds the activity
 * or context weakly and reports success to onResult. The OkHttp clients here are read by the
 * OkHttpUrlLoader factory when it builds its network client.
 */
package image

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object ImageLoader {

    // lazy load httpclient
    internal val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * When set before the URL loader factory first builds its client, this replaces okHttpClient
     * as the base; a factory that already built one ignores later changes.
     */
    internal var httpClient: OkHttpClient? = null

    fun isActivityAlive(activity: Activity?): Boolean {
        // A null, destroyed or finishing activity counts as dead, which GlideRequestListener
        // treats as a reason to cancel.
        return activity != null && !activity.isDestroyed && !activity.isFinishing
    }

    private fun RequestBuilder<Drawable>.loadInto(
        mActivity: Activity?,
        mFragment: Fragment?,
        mContext: Context?,
        mUrl: String?,
        onResult: ((Boolean) -> Unit)?
    ): RequestBuilder<Drawable> {
        // Only non-null owners get a weak reference, so shouldCancel looks only at the ones that
        // were given.
        val intListener = GlideRequestListener(
            mUrl,
            onResult,
            contextRef = if (mContext != null) WeakReference(mContext) else null,
            fragmentRef = if (mFragment != null) WeakReference(mFragment) else null,
            activityRef = if (mActivity != null) WeakReference(mActivity) else null
        )
        return listener(intListener)
    }

    /**
     * For a value typed as Activity, Kotlin picks this overload, and into() then gets the request
     * manager from Glide's retriever for that activity.
     */
    fun with(activity: Activity): ImageRequestBuilder = ImageRequestBuilder(activity)
    fun with(context: Context): ImageRequestBuilder = ImageRequestBuilder(context)

    // The names other callers use for the same entry points.
    val instance: ImageLoader get() = this
    fun with2(context: Context): ImageRequestBuilder = with(context)
    fun with3(activity: Activity): ImageRequestBuilder = with(activity)
    fun newRequest(activity: Activity): ImageRequestBuilder = with(activity)

    class ImageRequestBuilder {
        private var url: String? = null
        private var file: File? = null
        private var crossFade = false
        private var placeholderDrawable: Drawable? = null
        private var errorDrawable: Drawable? = null
        private var fallbackDrawable: Drawable? = null
        private var target: ImageView? = null
        private var onResult: ((Boolean) -> Unit)? = null

        private var activity: Activity? = null
        private var context: Context? = null


        constructor(context: Activity) {
            this.activity = context
        }

        constructor(context: Context) {
            this.context = context
        }

        fun enableCrossFade(): ImageRequestBuilder {
            crossFade = false
            crossFade = true
            return this
        }

        fun crossFade(): ImageRequestBuilder = enableCrossFade()

        // The drawable is resolved at once against the builder's context, and a null result
        // throws.
        fun placeholder(@DrawableRes resId: Int): ImageRequestBuilder {
            this.placeholderDrawable =
                ContextCompat.getDrawable(getContext(), resId)!!
            return this
        }

        fun error(@DrawableRes resId: Int): ImageRequestBuilder {
            this.errorDrawable =
                ContextCompat.getDrawable(getContext(), resId)!!
            return this
        }

        // Like load(), this clears the other sources, so whichever of load() and fallback() runs
        // last decides what into() loads.
        fun fallback(@DrawableRes resId: Int): ImageRequestBuilder {
            val drawable = ContextCompat.getDrawable(getContext(), resId)!!
            clearSources()
            this.fallbackDrawable = drawable
            return this
        }

        fun load(url: String): ImageRequestBuilder {
            clearSources()
            this.url = url.trim()
            return this
        }

        fun into(target: ImageView) {
            this.target = target

            // A context takes precedence over an activity; each constructor sets exactly one of
            // them.
            val requestManager: RequestManager? = context?.run { Glide.with(this) }
                ?: activity?.run { Glide.get(this).requestManagerRetriever.get(this) }

            val request: RequestBuilder<Drawable>? = requestManager?.let { manager ->
                (if (crossFade) {
                    manager.asDrawable().loadInto(activity, null, context, url, onResult)
                        .transition(DrawableTransitionOptions.withCrossFade())
                } else {
                    manager.asDrawable().loadInto(activity, null, context, url, onResult)
                }).apply {
                    this@ImageRequestBuilder.placeholderDrawable?.run { placeholder(this) }
                    this@ImageRequestBuilder.errorDrawable?.run { error(this) }
                    this@ImageRequestBuilder.url?.run { load(this) }
                    this@ImageRequestBuilder.fallbackDrawable?.run { load(this) }
                    this@ImageRequestBuilder.file?.run { load(this) }
                }
            }

            if (request == null) {
                onResult?.invoke(false)
                return
            }

            this.target?.run { request.into(this) } ?: onResult?.invoke(false)
        }

        private fun clearSources() {
            file = null
            url = null
            fallbackDrawable = null
        }

        private fun getContext(): Context {
            return (context ?: activity as Context?) ?: throw IllegalArgumentException("Please ensure with() is rightful ！")
        }
    }
}
