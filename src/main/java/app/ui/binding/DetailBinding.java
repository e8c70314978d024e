/*
 * Holds the title, icon, subtitle and footer views of a detail layout. The constructor also
 * receives rootView and two Guideline views but does not store them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;

public final class DetailBinding {

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView footer;

  public DetailBinding(@NonNull View rootView, @NonNull TextView title, @NonNull ImageView icon,
      @NonNull TextView subtitle, @NonNull TextView footer, @NonNull Guideline firstGuideline,
      @NonNull Guideline secondGuideline) {
    this.title = title;
    this.icon = icon;
    this.subtitle = subtitle;
    this.footer = footer;
  }

}
