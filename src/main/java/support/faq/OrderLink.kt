/*
 * Pairs a url string with a label; OrderSummary fills it only for payment type 3.
 */
package support.faq

class OrderLink(
    val url: String,

    val label: String
)
