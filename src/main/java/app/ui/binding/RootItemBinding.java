package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Holds a root LinearLayout with its upgrade button, image and content; all fields are final and set only
 * here.
 */
public final class RootItemBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView commonBtnUpgrade;

  @NonNull
  public final ImageView commonIvUpgradeImage;
  @NonNull
  public final TextView commonTvUpgradeContent;

  public RootItemBinding(@NonNull LinearLayout rootView, @NonNull TextView commonBtnUpgrade, @NonNull ImageView commonIvUpgradeImage ,@NonNull TextView commonTvUpgradeContent) {
    this.root = rootView;
    this.commonBtnUpgrade = commonBtnUpgrade;
    this.commonIvUpgradeImage = commonIvUpgradeImage;
    this.commonTvUpgradeContent = commonTvUpgradeContent;
  }

}
