/*
 * Provides the sign-in page's presenter, whose model is a DefaultModel built with 0; it adds
 * nothing to PresenterAdapter.
 */
package com.fenreto.feature.webview.firebaseAuth

import models.DefaultModel
import mvp.MvpModel
import mvp.MvpView
import com.fenreto.lib.common.mvp.imp.PresenterAdapter

class FirebaseAuthWebViewPresenter : PresenterAdapter<MvpView, MvpModel>() {

  override fun createModel(): MvpModel {
    return DefaultModel(0)
  }

}
