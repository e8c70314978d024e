/*
 * Builds spans for span, a and sup HTML tags for Markwon's HTML plugin, and kind picks which tag
 * one instance handles. supportedTags names the tag, and getSpans returns the span object or null
 * for none. That is a foreground color for span, the span from the registered Link renderer for a,
 * and a superscript span for sup.
 */
package app.html

import android.graphics.Color
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import io.noties.markwon.RenderProps as v_2
import org.commonmark.node.Link
import io.noties.markwon.core.CoreProps
import io.noties.markwon.html.tag.SimpleTagHandler as TagHandler
import io.noties.markwon.html.HtmlTag as Tag
import io.noties.markwon.MarkwonConfiguration as SpanConfiguration
import io.noties.markwon.html.span.SuperScriptSpan as SupSpan
import java.util.Collections

/**
 * [TagHandler] implementation for `&lt;span/&gt;` (0), `&lt;a/&gt;` (1) or `&lt;sup/&gt;` (any other value)
 * elements, chosen by [kind].
 * `&lt;span style=''&gt;` elements are only supported with color information.
 */

class SpanTagHandler(val kind: Int) : TagHandler() {

    override fun supportedTags(): Collection<String> {
        return when (kind) {
            0 -> setOf("span")
            1 -> Collections.singleton("a")
            else -> Collections.singleton("sup")
        }
    }

    override fun getSpans(configuration: SpanConfiguration, props: v_2, tag: Tag): Any? {
        when (kind) {
            0 -> {
                val `val` = parseStyleColor(tag)
                // A result of -1 from parseStyleColor means there is no usable color, so the tag
                // gets no span.
                return if (`val` != -1) ForegroundColorSpan(`val`) else null
            }
            1 -> {
                val href = tag.attributes()["href"]
                val renderer = configuration.spansFactory().get(Link::class.java)
                return if (!TextUtils.isEmpty(href) && renderer != null) {
                    // The Link renderer reads its URL from LINK_DESTINATION in props, so it is set
                    // before getSpans. A missing or empty href, or no Link renderer, leaves the
                    // text unstyled.
                    CoreProps.LINK_DESTINATION.set(props, href!!)
                    renderer.getSpans(configuration, props)
                } else {
                    null
                }
            }
            else -> {
                // Every sup tag gets a superscript span, whatever its attributes.
                return SupSpan()
            }
        }

    }

    /** Returns the color of a `style="color: …"` attribute, or -1 if there is none. */
    private fun parseStyleColor(tag: Tag): Int {
        if (tag.attributes().containsKey("style")) {
            val style = tag.attributes()["style"]
            // The whole attribute must split into exactly two parts. "color: #ff0000" yields
            // "#ff0000", while "color:red;font-weight:bold" has three parts and returns -1. A
            // value that Color.parseColor rejects, such as "red;", also ends at -1.
            val ar = style!!.split(":").toTypedArray()
            if (ar.size == 2) {
                val nameStr = ar[0].lowercase().trim { it <= ' ' }
                if ("color" == nameStr) {
                    try {
                        return Color.parseColor(ar[1].trim { it <= ' ' })
                    } catch (ignored: Throwable) {

                    }

                }
            }
        }
        return -1
    }
}
