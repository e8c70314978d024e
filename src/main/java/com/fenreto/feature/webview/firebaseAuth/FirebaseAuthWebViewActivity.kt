/*
 * Hosts a sign-in web page in a WebView and admits only one kind of link. A link reaches the page
 * only through onNewIntent: it must be a VIEW intent with an https address on one fixed host, or
 * the activity finishes. initViews configures the WebView, attaches the two clients and the script
 * bridge, and then replays the launch intent through onNewIntent. While the page runs, links with
 * any scheme other than http or https go to other apps and close this screen. onDestroy detaches
 * and destroys the WebView.
 */
package com.fenreto.feature.webview.firebaseAuth

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.idle.IdleTimeoutActivity
import mvp.MvpView
import app.ui.webview.WebViewBinding
import app.util.ActivityStateUtil
import app.webbridge.WebJsBridge
import java.lang.ref.WeakReference

/**
 * Firebase Auth 登入頁
 */
open class FirebaseAuthWebViewActivity : IdleTimeoutActivity<FirebaseAuthWebViewPresenter>(), MvpView {

  companion object {

    const val DEFAULT_FLAG = 0

  }

  val binding: WebViewBinding by lazy {
    WebViewBinding.inflate(layoutInflater)
  }

  /**
   * Built on first use, and it holds the activity only through a WeakReference, so the bridge does
   * not keep a finished activity alive.
   */
  val jsBridge: WebJsBridge by lazy {
    WebJsBridge(WeakReference(this))
  }

  val chromeClient = object : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
      super.onProgressChanged(view, newProgress)

      binding.progressBar.progress = newProgress
      // The bar is hidden at 0 and at 100 or more and is shown only in between: 45 shows it, 100
      // hides it.
      binding.progressBar.visibility = if (newProgress == 0 || newProgress >= 100) {
        View.GONE
      } else {
        View.VISIBLE
      }
    }
  }

  val webClient = object : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      // A null, empty or all-whitespace URL falls through to the default handling.
      val urlCleaned = url?.trim()?.toString()
      return if (url == null || urlCleaned == null || urlCleaned.isBlank()) {
        super.shouldOverrideUrlLoading(view, url)
      } else {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") {
          super.shouldOverrideUrlLoading(view, url)
        } else {
          // Non-web schemes are handed to other apps and this page closes
          val intent = Intent.parseUri(url, 0)
          intent.addCategory(Intent.CATEGORY_BROWSABLE)
          intent.component = null
          intent.selector = null
          try {
            startActivity(intent)
          } catch (e: Throwable) {
          }
          // The screen closes whether or not an app accepted the intent.
          finish()
          true
        }
      }
    }

  }

  override fun createContentView(): View {
    return binding.root
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun initViews(savedInstanceState: Bundle?) {
    binding.webView.isVerticalScrollBarEnabled = false
    binding.webView.isHorizontalScrollBarEnabled = false
    binding.webView.settings.run {
      javaScriptEnabled = true
      domStorageEnabled = true
      // A fixed user-agent string replaces the WebView's default.
      userAgentString =
        "Mozilla/5.0 (Linux;Android 5.0.0; Linux x86_64) AppleWebKit/537.36 " +
          "(KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36"
      setSupportMultipleWindows(true)
      useWideViewPort = true
    }

    binding.webView.webViewClient = webClient
    binding.webView.webChromeClient = chromeClient
    // The bridge is exposed to page scripts under this global name.
    binding.webView.addJavascriptInterface(jsBridge, "ZalderoAndroid")

    binding.retryButton.setOnClickListener {
      binding.webView.reload()
    }

    // Sends the launch intent through the same host check as later intents; it runs last so the
    // page loads with the settings and clients above already in place.
    onNewIntent(intent)
  }

  override fun onDestroy() {
    super.onDestroy()

    // The WebView is removed from its parent before destroy(), and runCatching stops any teardown
    // failure from leaving onDestroy.
    runCatching {
      binding.root.removeView(binding.webView)
      binding.webView.destroy()
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    val action = intent?.action
    val data = intent?.dataString

    if (Intent.ACTION_VIEW == action && data != null) {
      val targetUri = Uri.parse(data)

      if (targetUri.scheme == "https" &&
        targetUri.host == "auth-project.firebaseapp.example"
      ) {
        binding.webView.loadUrl(targetUri.toString())
      } else {
        finish()
      }
    } else {
      finish()
    }
  }

  override fun isDarkMode(): Boolean {
    return ActivityStateUtil.isActive(this)
  }


  override fun createPresenter(): FirebaseAuthWebViewPresenter {
    return FirebaseAuthWebViewPresenter()
  }

  override fun createMvpView(): MvpView {
    return this
  }

}
