package app.html

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.SpannableStringBuilder
import android.widget.TextView
import app.solraren.getMainHandler
import blockquote.BlockQuotePlugin
import blockquote.BlockQuoteStyle
import cache.DefaultCache
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import appcontext.AppContextHolder
import config.ImageConfig
import core.BasePlugin
import core.BulletStyle
import errors.GlideException
import executors.ExecutorHolder
import glide.GlideRequest
import glide.GlideRequests
import imaging.ImagePlugin
import images.DefaultImageLoader
import images.DefaultLinkResolver
import images.ImageSource
import listeners.RequestListener
import markup.HtmlPlugin
import sizing.ImageSizePlugin
import spanner.DefaultBlockParser
import spanner.NodeRenderers
import spanner.PluginRegistry
import spanner.SpanConfiguration
import spanner.SpanFactory
import spanner.Spanner
import spanner.SpannerImpl
import spanner.SpannerPlugin
import spanner.TagHandlers
import targets.Target
import theme.RenderTheme
import java.util.Collections

object HtmlSpanner {
    val retryCounts = hashMapOf<String, Long>()

    @SuppressLint("CheckResult")
    val renderer: Spanner

    init {
        val context = AppContextHolder.appContext()

        val allPlugins = ArrayList<SpannerPlugin>(3)
        val bufferType = TextView.BufferType.SPANNABLE

        allPlugins.add(BasePlugin())
        val imageLoader = object : ImagePlugin.Loader {
            override fun load(drawable: ImageSource): RequestBuilder<Drawable> {
                // Each load resets this destination's retry budget to zero, so a fresh load gets
                // four retries even if an earlier one ran out.
                retryCounts[drawable.destination] = 0
                val request: GlideRequest<Drawable> = (Glide.with(AppContextHolder.appContext()) as GlideRequests)
                    .asDrawable()
                    .load(drawable.destination)
                request.listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Removing the entry on success makes any retry still queued for this
                        // destination find no entry and stop.
                        retryCounts.remove(drawable.destination)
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
                                // A retry runs only while the entry exists and is below 4. The
                                // count goes 0 to 4 over four retries, and the next failure
                                // removes the entry.
                                if (retryCounts[drawable.destination] != null && retryCounts[drawable.destination]!! < 4) {
                                    retryCounts[drawable.destination] = retryCounts[drawable.destination]!! + 1
                                    request.into(
                                        target!!,
                                        null,
                                        request,
                                        ExecutorHolder.DEFAULT
                                    )
                                } else {
                                    retryCounts.remove(drawable.destination)
                                }
                            },
                            10000
                        )
                        return true
                    }
                })
                return request
            }

            override fun cancel(target: Target<*>) {
                (Glide.with(AppContextHolder.appContext()) as GlideRequests).clear(target)
            }
        }
        allPlugins.add(ImagePlugin(imageLoader))

        val density = AppContextHolder.appContext().resources.displayMetrics.density
        val blockQuoteBuilder = BlockQuoteStyle.Builder()
        // Converts dp to px. Adding 0.5 before toInt() rounds to the nearest pixel, so at density
        // 1.5, 1 dp gives 1.5 + 0.5 = 2 px.
        blockQuoteBuilder.horizontalPadding = (4 * density + 0.5f).toInt()
        blockQuoteBuilder.verticalPadding = (1 * density + 0.5f).toInt()
        val blockQuoteStyle = BlockQuoteStyle(blockQuoteBuilder)
        allPlugins.add(BlockQuotePlugin(blockQuoteStyle))
        val htmlPlugin = HtmlPlugin()
        val rendererBuilder = htmlPlugin.rendererBuilder
        rendererBuilder.checkState()
        rendererBuilder.excludeDefaults = false
        // Only kind 0 of each handler is added, so only span and code tags get handlers here.
        htmlPlugin.addTagHandler(SpanTagHandler(0))
        htmlPlugin.addTagHandler(InlineTagHandler(0))
        allPlugins.add(htmlPlugin)
        allPlugins.add(ImageSizePlugin(7, false))
        check(!allPlugins.isEmpty()) { "No plugins were added to this builder. Use #usePlugin method to add them" }

        val registry = PluginRegistry(allPlugins)
        for (plugin in allPlugins) {
            registry.register(plugin)
        }
        // Configuration below goes through the registry's list, not allPlugins.
        val plugins: List<SpannerPlugin> = registry.plugins

        val themeBuilder = RenderTheme.Builder()
        val density1 = context.resources.displayMetrics.density
        val bulletBuilder = BulletStyle.Builder()
        // At density 2 this gives spacing 16 px, leading margin 48 px, bullet and stripe width 8
        // px, and border and divider 2 px.
        bulletBuilder.spacing = (8 * density1 + 0.5f).toInt()
        bulletBuilder.leadingMargin = (24 * density1 + 0.5f).toInt()
        val bulletWidth = (4 * density1 + 0.5f).toInt()
        bulletBuilder.bulletWidth = bulletWidth
        val lineWidth = (1 * density1 + 0.5f).toInt()
        bulletBuilder.borderWidth = lineWidth
        bulletBuilder.dividerHeight = lineWidth
        bulletBuilder.stripeWidth = bulletWidth
        val configurationBuilder = SpanConfiguration.Builder()
        val tagHandlers = TagHandlers.Builder()
        val nodeRendererBuilder = NodeRenderers.Builder()

        // Every plugin gets each builder in registry order before any builder is turned into its
        // result.
        for (plugin in plugins) {
            plugin.configureTheme(themeBuilder)
            plugin.configureBullets(bulletBuilder)
            plugin.configureSpans(configurationBuilder)
            plugin.configureTags(tagHandlers)
            plugin.configureNodes(nodeRendererBuilder)
        }

        // Built after the plugin loop so plugin changes to bulletBuilder are included.
        val bulletStyle = BulletStyle(bulletBuilder)

        // A read-only view, so holders of NodeRenderers cannot add or remove renderers through it.
        val renderers = Collections.unmodifiableMap(nodeRendererBuilder.nodes)
        val nodeRenderers = NodeRenderers(renderers)
        // Set after the plugin loop, so these replace any bullet style or nodes a plugin assigned.
        configurationBuilder.bulletStyle = bulletStyle
        configurationBuilder.nodes = nodeRenderers
        // fall back to defaults for anything no plugin has set
        if (configurationBuilder.imageLoader == null) {
            configurationBuilder.imageLoader = DefaultImageLoader()
        }
        if (configurationBuilder.cache == null) {
            configurationBuilder.cache = DefaultCache(23)
        }
        if (configurationBuilder.blockParser == null) {
            configurationBuilder.blockParser = DefaultBlockParser()
        }
        if (configurationBuilder.imageConfig == null) {
            configurationBuilder.imageConfig = ImageConfig.Default(null)
        }
        if (configurationBuilder.linkResolver == null) {
            configurationBuilder.linkResolver = DefaultLinkResolver()
        }
        val configuration = SpanConfiguration(configurationBuilder, null)

        val factory = SpanFactory(tagHandlers, configuration)
        val theme = RenderTheme(themeBuilder, null)
        val plugins1 = Collections.unmodifiableList(plugins)

        // Built once when the object is first used and shared by every toSpannable call.
        renderer = SpannerImpl(bufferType, null, theme, factory, configuration, plugins1, true)

    }

    /**
     * Only the first lowercase "<br>" is cut out. "a<br>b<br>c" renders as "ab<br>c", and "<br/>"
     * or "<BR>" are left as they are. The contains() check ensures indexOf is not -1.
     */
    fun toSpannable(normal: String, htmlString: String): SpannableStringBuilder {
        try {
            return if (!htmlString.contains("<br>")) {
                SpannableStringBuilder(renderer.render(htmlString))
            } else {
                SpannableStringBuilder(
                    renderer.render(
                        htmlString.removeRange(
                            htmlString.indexOf("<br>"),
                            htmlString.indexOf("<br>") + 4
                        )
                    )
                )
            }
        } catch (ignore: Throwable) {
            // Any Throwable from rendering falls back to the plain text in normal, with no spans.
            return SpannableStringBuilder(normal)
        }
    }
}
