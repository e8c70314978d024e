/*
 * Holds a title and a subtitle TextView for a header layout. The subtitle field is filled from the
 * separator argument, and the other four arguments are not stored.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class HeaderBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  public HeaderBinding(@NonNull View rootView, @NonNull TextView title,
      @NonNull ConstraintLayout subtitle,
      @NonNull Guideline guideValue,
      @NonNull TextView separator,
      @NonNull ImageView value

  ) {
    this.title = title;
    this.subtitle = separator;
  }

}
