/*
 * View contract through which the outcome of a save is reported, either success or failure.
 */
package app.puzzle

import mvp.MvpView

interface PuzzleView : MvpView {
    /**
     * 保存成功回调
     */
  fun onSaveSuccess()

    /**
     * 保存失败回调
     */
  fun onSaveFailed()
}
