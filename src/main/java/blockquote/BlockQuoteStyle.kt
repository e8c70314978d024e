/*
 * Copies the builder's two paddings once, at construction, so later changes to the builder don't
 * reach an existing style.
 */
package blockquote

/**
 * Paddings, in px, for quoted blocks in rendered chat text, set through a [Builder].
 */
class BlockQuoteStyle(builder: Builder) {
    val horizontalPadding: Int = builder.horizontalPadding
    val verticalPadding: Int = builder.verticalPadding

    class Builder {
        var horizontalPadding = 0
        var verticalPadding = 0
    }
}
