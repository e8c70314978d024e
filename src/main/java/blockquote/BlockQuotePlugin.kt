/*
 * Markwon calls configureTheme while it builds its theme, so the style's values apply to every
 * block quote that instance renders.
 */
package blockquote

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.core.MarkwonTheme

/**
 * Applies a [BlockQuoteStyle] to the rendering theme: the horizontal padding is the quote's
 * margin and the vertical one its bar width.
 */
class BlockQuotePlugin(private val style: BlockQuoteStyle) : AbstractMarkwonPlugin() {
    override fun configureTheme(builder: MarkwonTheme.Builder) {
        builder.blockMargin(style.horizontalPadding)
        builder.blockQuoteWidth(style.verticalPadding)
    }
}
