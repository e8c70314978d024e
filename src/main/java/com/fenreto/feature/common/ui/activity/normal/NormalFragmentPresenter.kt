/*
 * A fragment presenter for a PuzzleView whose createModel returns a new PuzzleAdapterImpl on every
 * call; it adds nothing else.
 */
package com.fenreto.feature.common.ui.activity.normal

import app.puzzle.PuzzleView
import app.puzzle.compat.PuzzleAdapterImpl
import com.fenreto.feature.common.base.mvp.BaseFragmentPresenter
import mvp.MvpModel

class NormalFragmentPresenter : BaseFragmentPresenter<PuzzleView, MvpModel>() {

    override fun createModel(): MvpModel {
        return PuzzleAdapterImpl()
    }
}
