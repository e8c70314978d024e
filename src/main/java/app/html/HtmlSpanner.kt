/*
 * Turns strings that carry HTML into styled text through one Markwon instance, which is built the
 * first time the object is used. The init block puts the core, Glide image, block-quote, HTML and
 * ImageSizePlugin plugins into that renderer. Glide image loads report back through a listener,
 * which counts failures per image URL in retryCounts and reposts the request on the main handler.
 * toSpannable runs a string through the shared renderer and falls back to the caller's plain text
 * when rendering throws.
 */
package app.html

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.SpannableStringBuilder
import android.widget.TextView
import app.solraren.getMainHandler
import blockquote.BlockQuotePlugin
import blockquote.BlockQuoteStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import appcontext.AppContextHolder
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonPlugin as SpannerPlugin
import io.noties.markwon.core.CorePlugin as BasePlugin
import com.bumptech.glide.load.engine.GlideException
import io.noties.markwon.image.glide.GlideImagesPlugin as ImagePlugin
import io.noties.markwon.image.AsyncDrawable as ImageSource
import com.bumptech.glide.request.RequestListener
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin as ImageSizePlugin
import com.bumptech.glide.request.target.Target

object HtmlSpanner {
    /**
     * Keyed by image destination: load sets it to 0, each retry adds one, and success or a used-up
     * count removes the entry. Drawables that share a URL share one counter, so a fresh load of
     * that URL resets it to 0.
     */
    val retryCounts = hashMapOf<String, Long>()

    @SuppressLint("CheckResult")
    val renderer: Markwon

    init {
        val context = AppContextHolder.appContext()

        val allPlugins = ArrayList<SpannerPlugin>(3)
        val bufferType = TextView.BufferType.SPANNABLE

        allPlugins.add(BasePlugin.create())
        val imageLoader = object : ImagePlugin.GlideStore {
            override fun load(drawable: ImageSource): RequestBuilder<Drawable> {
                retryCounts[drawable.destination] = 0
                val request: RequestBuilder<Drawable> = Glide.with(AppContextHolder.appContext())
                    .asDrawable()
                    .load(drawable.destination)
                // The listener is attached to the same builder that later retries reuse, so each
                // retried attempt reports through it again.
                request.listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        retryCounts.remove(drawable.destination)
                        // Returning false lets Glide hand the drawable to the target as usual.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {

                        val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()
                        // retry the failed load up to four times, ten seconds apart
                        getMainHandler().postDelayed(
                            {
                                // A missing entry means a load of this URL succeeded or gave up in
                                // the meantime, so nothing is retried. The count goes 0 to 1 on
                                // the first retry and on up to 4, then the entry is removed, which
                                // gives one first attempt and four retries.
                                if (retryCounts[drawable.destination] != null && retryCounts[drawable.destination]!! < 4) {
                                    retryCounts[drawable.destination] = retryCounts[drawable.destination]!! + 1
                                    request.into(
                                        target!!
                                    )
                                } else {
                                    retryCounts.remove(drawable.destination)
                                }
                            },
                            10000
                        )
                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure callback is not invoked.
                        return true
                    }
                })
                return request
            }

            override fun cancel(target: Target<*>) {
                // Clearing through Glide stops the request tied to this target and releases its
                // resource.
                Glide.with(AppContextHolder.appContext()).clear(target)
            }
        }
        allPlugins.add(ImagePlugin.create(imageLoader))

        val density = AppContextHolder.appContext().resources.displayMetrics.density
        val blockQuoteBuilder = BlockQuoteStyle.Builder()
        // Both paddings are dp converted to pixels, rounded by adding 0.5 before truncation. At
        // density 2.75, 4*2.75+0.5 = 11.5 gives 11 px and 1*2.75+0.5 = 3.25 gives 3 px.
        blockQuoteBuilder.horizontalPadding = (4 * density + 0.5f).toInt()
        blockQuoteBuilder.verticalPadding = (1 * density + 0.5f).toInt()
        val blockQuoteStyle = BlockQuoteStyle(blockQuoteBuilder)
        allPlugins.add(BlockQuotePlugin(blockQuoteStyle))
        val htmlPlugin = HtmlPlugin.create()
        // Passing false keeps Markwon's built-in tag handlers, and the two added below handle span
        // colors and code tags.
        htmlPlugin.excludeDefaults(false)
        htmlPlugin.addHandler(SpanTagHandler(0))
        htmlPlugin.addHandler(InlineTagHandler(0))
        allPlugins.add(htmlPlugin)
        allPlugins.add(ImageSizePlugin.create(7, false))
        check(!allPlugins.isEmpty()) { "No plugins were added to this builder. Use #usePlugin method to add them" }

        // Markwon's builder registers the plugins, lets each configure the parser, theme, spans and
        // visitor, fills in the defaults no plugin set, and is built once here and shared by every
        // toSpannable call. builderNoCore: the list already holds the core plugin, and a second one
        // would take over the text visitor from the one linkify listens on.
        renderer = Markwon.builderNoCore(context)
            .bufferType(bufferType)
            .usePlugins(allPlugins)
            .fallbackToRawInputWhenEmpty(true)
            .build()

    }

    fun toSpannable(normal: String, htmlString: String): SpannableStringBuilder {
        try {
            // Only the first "<br>" is cut out, with its four characters, so "a<br>b<br>c" is
            // rendered from "ab<br>c".
            return if (!htmlString.contains("<br>")) {
                SpannableStringBuilder(renderer.toMarkdown(htmlString))
            } else {
                SpannableStringBuilder(
                    renderer.toMarkdown(
                        htmlString.removeRange(
                            htmlString.indexOf("<br>"),
                            htmlString.indexOf("<br>") + 4
                        )
                    )
                )
            }
        } catch (ignore: Throwable) {
            // Any Throwable during parsing or rendering yields the caller's plain normal text with
            // no spans.
            return SpannableStringBuilder(normal)
        }
    }
}
