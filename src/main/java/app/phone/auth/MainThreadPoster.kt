/*
 * Runs a callback on the Android main thread: directly when already on it, otherwise by posting it
 * to a lazily created main-looper Handler.
 */
package app.phone.auth

import android.os.Handler
import android.os.Looper

object MainThreadPoster {
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

  fun runOnMainThread(
      callback: () -> Unit,
  ) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(callback)
    } else {
      callback()
    }
  }
}
