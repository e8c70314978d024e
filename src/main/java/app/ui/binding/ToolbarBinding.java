/*
 * Holds the nine views of a toolbar layout: the LinearLayoutCompat root, left and right buttons, a
 * content frame, an actions container, the top and bottom rows, and the title and content texts.
 * Every field is final and assigned only in the constructor, straight from the argument of the
 * same name.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public final class ToolbarBinding {
  @NonNull
  public final LinearLayoutCompat root;

  @NonNull
  public final TextView btnLeft;
  @NonNull
  public final TextView btnRight;


  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final LinearLayoutCompat actions;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final LinearLayoutCompat llcBottom;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  public ToolbarBinding( @NonNull LinearLayoutCompat root,   @NonNull TextView btnLeft,
      @NonNull TextView btnRight, @NonNull FrameLayout flContent,
      @NonNull LinearLayoutCompat actions, @NonNull LinearLayout llTop,
      @NonNull LinearLayoutCompat llcBottom, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.flContent = flContent;
    this.actions = actions;
    this.llTop = llTop;
    this.llcBottom = llcBottom;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

}
