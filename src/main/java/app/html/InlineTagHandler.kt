package app.html

import io.noties.markwon.RenderProps as v_2
import org.commonmark.node.Emphasis
import org.commonmark.node.StrongEmphasis
import io.noties.markwon.html.tag.SimpleTagHandler as TagHandler
import io.noties.markwon.html.HtmlTag as Tag
import io.noties.markwon.MarkwonConfiguration as SpanConfiguration
import io.noties.markwon.core.spans.CodeSpan

/**
 * [TagHandler] implementation for inline elements, chosen by [kind]: `&lt;code/&gt;` (0),
 * emphasis elements (1) or strong elements (any other value).
 */
class InlineTagHandler(val kind: Int) : TagHandler() {
    override fun supportedTags(): Collection<String> {
        return when (kind) {
            0 -> setOf("code")
            1 -> listOf("i", "em", "cite", "dfn")
            else -> listOf("b", "strong")
        }

    }

    override fun getSpans(
        configuration: SpanConfiguration,
        props: v_2,
        tag: Tag
    ): Any? {
        return when (kind) {
            // Returns no span for any tag other than code.
            0 -> if (tag.name() == "code") CodeSpan(configuration.theme()) else null
            // Uses the renderer registered for the Emphasis node and gives null when none is
            // registered.
            1 -> configuration.spansFactory().get(Emphasis::class.java)?.getSpans(
                configuration,
                props
            )
            else -> configuration.spansFactory().get(StrongEmphasis::class.java)?.getSpans(
                configuration,
                props
            )
        }
    }
}
