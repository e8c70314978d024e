/*
 * Receives edited WhatsApp text and its length, hands the text to the fragment and shows the count
 * out of 13.
 */
package com.fenreto.feature.puzzle.fragment

class CountTextCallback constructor(private val fragment: PuzzleEditFragment) :
    (String, Int) -> Unit {
    override fun invoke(finaleStr: String, length: Int) {
        fragment.setWhatsAppText(finaleStr)
        val temp = "${length}/13"
        fragment.mBinding.tvWhatsAppNumber.text = temp
    }
}
