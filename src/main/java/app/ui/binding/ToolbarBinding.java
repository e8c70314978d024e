package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Holds nine views, all final and set only by the constructor.
 */
public final class ToolbarBinding {
  @NonNull
  public final LinearLayoutCompat root;

  @NonNull
  public final TextView title;
  @NonNull
  public final TextView subtitle;


  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayoutCompat actions;

  @NonNull
  public final LinearLayout body;

  @NonNull
  public final LinearLayoutCompat footer;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView badge;

  /**
   * Arguments follow the field order; four are TextView and three LinearLayoutCompat, so a swapped
   * argument still compiles.
   */
  public ToolbarBinding( @NonNull LinearLayoutCompat root,   @NonNull TextView title,
      @NonNull TextView subtitle, @NonNull FrameLayout container,
      @NonNull LinearLayoutCompat actions, @NonNull LinearLayout body,
      @NonNull LinearLayoutCompat footer, @NonNull TextView caption,
      @NonNull TextView badge) {
    this.root = root;
    this.title = title;
    this.subtitle = subtitle;
    this.container = container;
    this.actions = actions;
    this.body = body;
    this.footer = footer;
    this.caption = caption;
    this.badge = badge;
  }

}
