/*
 * Holds a LinearLayout root and the ProgressBar inside it, both set once in the constructor.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ProgressBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ProgressBar progress;

  public ProgressBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progress) {
    this.root = rootView;
    this.progress = progress;
  }

}
