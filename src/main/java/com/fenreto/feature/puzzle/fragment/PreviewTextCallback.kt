/*
 * Copies edited text into the preview description and shows its length out of 16, e.g. "5/16".
 */
package com.fenreto.feature.puzzle.fragment

class PreviewTextCallback constructor(private val fragment: PuzzleEditFragment) :
    (String, Int) -> Unit {
    override fun invoke(finaleStr: String, length: Int) {
        fragment.mPreviewBinding.tvDesc.text = finaleStr
        val temp = "${length}/16"
        fragment.mBinding.tvDescNumber.text = temp
    }
}
