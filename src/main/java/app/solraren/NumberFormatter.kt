/*
 * Groups an integer string into thousands separated by dots, so "1234567" becomes "1.234.567".
 */
package app.solraren

import java.util.Locale

object NumberFormatter {
    fun formatNumber(numberStr: String): String {
        val stringNumber = numberStr.replace(".", "")
        // Input that does not parse as a Long after the dots are removed comes back unchanged,
        // apart from commas being turned into dots.
        return (kotlin.runCatching {
            String.format(Locale.US, "%,d", stringNumber.toLong())
        }.getOrDefault(numberStr)).replace(",", ".")
    }
}
