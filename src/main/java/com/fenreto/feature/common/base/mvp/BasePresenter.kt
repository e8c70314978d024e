/*
 * Abstract presenter base that adds no members to PresenterAdapter, keeping its covariant view and
 * model type parameters.
 */
package com.fenreto.feature.common.base.mvp

import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import mvp.MvpModel
import mvp.MvpView

abstract class BasePresenter<out V : MvpView, out M : MvpModel>: PresenterAdapter<V, M>()
