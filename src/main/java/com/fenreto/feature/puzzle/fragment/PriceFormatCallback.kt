package com.fenreto.feature.puzzle.fragment

import java.util.Locale

class PriceFormatCallback constructor(private val fragment: PuzzleEditFragment) :
    (String, Int) -> Unit {
    override fun invoke(finaleStr: String, length: Int) {
        var resultStr = finaleStr
        // An empty price falls back to the default one, grouped with dots
        if (resultStr.isEmpty()) resultStr = kotlin.runCatching {
            // The default "350000" is formatted as "350,000", then commas become dots, giving
            // "350.000". If formatting fails, the raw "350000" is used.
            String.format(
                Locale.US,
                "%,d",
                "350000".replace(".", "").toLong()
            )
        }.getOrDefault("350000").replace(",", ".")
        // A non-empty input is passed through unchanged.
        fragment.setPriceText(resultStr)
    }
}
