package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Holds a root LinearLayout with its title, icon and subtitle; all fields are final and set only
 * here.
 */
public final class RootItemBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon;
  @NonNull
  public final TextView subtitle;

  public RootItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull ImageView icon ,@NonNull TextView subtitle) {
    this.root = rootView;
    this.title = title;
    this.icon = icon;
    this.subtitle = subtitle;
  }

}
