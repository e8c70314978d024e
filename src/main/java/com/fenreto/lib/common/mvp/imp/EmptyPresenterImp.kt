/*
 * Presenter with the base view and model types whose createModel returns a new DefaultModel(1).
 */
package com.fenreto.lib.common.mvp.imp

import models.DefaultModel
import mvp.MvpModel
import mvp.MvpView

class EmptyPresenterImp : PresenterAdapter<MvpView, MvpModel>() {

    override fun createModel(): MvpModel = DefaultModel(1)
}
