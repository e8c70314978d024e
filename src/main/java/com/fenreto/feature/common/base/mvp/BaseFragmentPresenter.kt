/*
 * Abstract fragment presenter base that adds no members to PresenterAdapter, only its covariant
 * view and model bounds.
 */
package com.fenreto.feature.common.base.mvp

import com.fenreto.lib.common.mvp.imp.PresenterAdapter
import mvp.MvpModel
import mvp.MvpView

abstract class BaseFragmentPresenter<out V : MvpView, out M : MvpModel> : PresenterAdapter<V, M>()
