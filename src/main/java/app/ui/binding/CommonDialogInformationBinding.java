/*
 * Holds the views of the information dialog layout as final, non-null fields. The constructor
 * takes each view already found and only stores it, so the fields never change after construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

/**
 * Binding of common_dialog_information: a dimmed background, the message box with its text, and the button.
 */
public final class CommonDialogInformationBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final View background;

  @NonNull
  public final TextView content;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Guideline gl35;

  @NonNull
  public final TextView yes;

  /**
   * Callers must pass non-null views that match the layout; rootView is stored under the name
   * root.
   */
  public CommonDialogInformationBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull TextView content, @NonNull LinearLayout contentLayout, @NonNull Guideline gl35,
      @NonNull TextView yes) {
    this.root = rootView;
    this.background = background;
    this.content = content;
    this.contentLayout = contentLayout;
    this.gl35 = gl35;
    this.yes = yes;
  }
}
