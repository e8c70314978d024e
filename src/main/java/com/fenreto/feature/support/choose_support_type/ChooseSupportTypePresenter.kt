/*
 * Presenter for the choose-support-type screen whose model is a new PlaceholderDialog.
 */
package com.fenreto.feature.support.choose_support_type

import com.fenreto.lib.common.mvp.imp.PresenterAdapter

import mvp.MvpModel
import mvp.MvpView

import support.PlaceholderDialog

class ChooseSupportTypePresenter : PresenterAdapter<MvpView, MvpModel>() {

    override fun createModel(): MvpModel = PlaceholderDialog()
}
