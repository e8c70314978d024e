/*
 * Presenter whose only override, createModel, supplies a new AnswerModel as its model.
 */
package com.fenreto.feature.support.help_center.presenter

import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import helpmodel.AnswerModel
import mvp.MvpModel
import mvp.MvpView

class AnswerPresenter : PresenterAdapter<MvpView, MvpModel>() {
    override fun createModel(): MvpModel {
        return AnswerModel()
    }
}
