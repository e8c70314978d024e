/*
 * Holds a LinearLayout root and its title TextView, both set once here.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TitleBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView title;

  public TitleBinding( @NonNull LinearLayout root,  @NonNull TextView title) {
    this.root = root;
    this.title = title;
  }

}
