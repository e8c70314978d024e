package app.html

import androidx.lifecycle.v_2
import ast.Emphasis
import ast.StrongEmphasis
import handlers.TagHandler
import markup.Tag
import spanner.NodeRenderers
import spanner.SpanConfiguration
import spans.CodeSpan

/**
 * [TagHandler] implementation for inline elements, chosen by [kind]: `&lt;code/&gt;` (0),
 * emphasis elements (1) or strong elements (any other value).
 */
class InlineTagHandler(val kind: Int) : TagHandler() {
    override fun getTags(): Collection<String> {
        return when (kind) {
            0 -> setOf("code")
            1 -> listOf("i", "em", "cite", "dfn")
            else -> listOf("b", "strong")
        }

    }

    override fun createSpan(
        configuration: SpanConfiguration,
        props: v_2,
        tag: Tag
    ): Any? {
        return when (kind) {
            // Returns no span for any tag other than code.
            0 -> if (tag.name() == "code") CodeSpan(configuration.codeColor) else null
            // Uses the renderer registered for the Emphasis node and gives null when none is
            // registered. The cast fails if nodes is not a NodeRenderers.
            1 -> (configuration.nodes as NodeRenderers).renderers[Emphasis::class.java]?.render(
                configuration,
                props
            )
            else -> (configuration.nodes as NodeRenderers).renderers[StrongEmphasis::class.java]?.render(
                configuration,
                props
            )
        }
    }
}
