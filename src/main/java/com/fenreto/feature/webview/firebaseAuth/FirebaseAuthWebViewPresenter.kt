package com.fenreto.feature.webview.firebaseAuth

import app.model.FirebaseAuthWebViewModel
import app.mvp.MvpModel
import com.fenreto.lib.common.mvp.imp.PresenterAdapter

class FirebaseAuthWebViewPresenter : PresenterAdapter() {

  override fun createModel(): MvpModel {
    return FirebaseAuthWebViewModel(0)
  }

}
