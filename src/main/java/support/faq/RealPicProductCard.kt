package support.faq

/**
 * The real-picture product card of a FAQ step, read from the ticket's cached data: each id with
 * the label shown before it, the view button text and link, and the product image.
 */
class RealPicProductCard(
    val title: String,
    val productIdDesc: String,
    val productId: String,
    val orderIdDesc: String,
    val orderId: String,
    val resellerIdDesc: String,
    val resellerId: String,
    val viewBtnText: String,
    val targetUrl: String,
    val imageUrl: String
)
