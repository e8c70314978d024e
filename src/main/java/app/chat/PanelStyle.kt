package app.chat

/**
 * Plain holder for a panel's text, size and scale, with no range checks.
 */
class PanelStyle(
    val text: String,
    val width: Int,
    val height: Int,
    val scale: Float
)
