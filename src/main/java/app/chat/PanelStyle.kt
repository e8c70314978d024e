package app.chat

/**
 * Plain holder for a web panel's URL, size and width-to-height rate, with no range checks.
 */
class PanelStyle(
    val url: String,
    val width: Int,
    val height: Int,
    val rate: Float
)
