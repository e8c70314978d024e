/*
 * Holds the LinearLayout root of an error layout and its ProgressBar, both set once here.
 */
package app.ui.webview;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ErrorLayoutBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ProgressBar progressBar;

  public ErrorLayoutBinding( @NonNull LinearLayout  root,
      @NonNull ProgressBar progressBar) {
    this.root = root;
    this.progressBar = progressBar;
  }

}
