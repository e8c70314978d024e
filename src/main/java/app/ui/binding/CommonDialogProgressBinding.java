/*
 * Holds the two views of the progress dialog layout, the root LinearLayout and its title text,
 * exactly as the constructor receives them.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Binding of common_dialog_progress: the root LinearLayout and its loading text (title).
 */
public final class CommonDialogProgressBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView title;

  public CommonDialogProgressBinding(@NonNull LinearLayout rootView, @NonNull TextView title) {
    this.root = rootView;
    this.title = title;
  }
}
