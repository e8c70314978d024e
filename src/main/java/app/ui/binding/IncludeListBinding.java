/*
 * Wraps the views of a list layout, or of differently shaped layouts, in six untyped fields plus a
 * variant number recording which constructor filled them. bind finds the children of a
 * SwipeRefreshLayout root and builds variant 1, throwing if a view is missing. getRoot casts root
 * according to variant, and what each field holds depends on that number.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources3.ViewIds;
import app.ui.common.LayoutBinding;
import androidx.viewbinding.ViewBindings;
import com.fenreto.feature.common.view.BacaCircleImageView;
import com.fenreto.feature.common.view.recycler.BoxRecyclerView;
import com.fenreto.feature.common.view.state.EmptyView;
import com.fenreto.feature.common.view.state.FailedView;

import org.jetbrains.annotations.NotNull;

public final class IncludeListBinding {
  @NonNull
  public final Object root;
    /**
     * Set to 0 to 4 by the five constructors; getRoot switches on it.
     */
    public final int variant;
    @NonNull
  public final Object emptyState;
  @NonNull
  public final Object failedState;
  @NonNull
  public final Object recycler;
  @NonNull
  public final Object swipeRefresh;
  @NonNull
  public final Object nestedScroll;

  @NonNull
  public static IncludeListBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so a null result breaks out with id naming the absent
    // view; a missing failed view leaves id equal to include_list_failed.
    missingId: {
      id = ViewIds.include_list_empty;
      com.fenreto.feature.common.view.state.EmptyView emptyView = (com.fenreto.feature.common.view.state.EmptyView) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = ViewIds.include_list_failed;
      FailedView failedState = (FailedView) ViewBindings.findChildViewById(rootView, id);
      if (failedState == null) {
        break missingId;
      }

      id = ViewIds.include_list_recycler;
      BoxRecyclerView recyclerView = (BoxRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root itself is the SwipeRefreshLayout, with no lookup; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;
      id = ViewIds.other_layout;
      NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // One SwipeRefreshLayout fills both the root and swipeRefresh slots.
      return new IncludeListBinding(swipeRefreshLayout, emptyView, failedState,
          recyclerView, swipeRefreshLayout, nestedScrollView);
    }
    // Reached only through a break; the last attempted ID becomes a resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public View getRoot() {
          // Variant 0 and 2 roots are ConstraintLayouts; variants 1, 3 and 4 go through the plain
          // View cast.
          switch (variant) {
              case 0:  return (ConstraintLayout) root;
              case 2:  return (ConstraintLayout) root;
              default: return (View) root;
          }
  }

    /**
     * Variant 0 stores the recycler argument in swipeRefresh, swipeRefresh in nestedScroll and
     * nestedScroll in recycler.
     */
    public IncludeListBinding(@NotNull ConstraintLayout root, @NotNull View emptyState, @NotNull TextView failedState, @NotNull LinearLayout recycler, @NotNull Guideline swipeRefresh, @NotNull TextView nestedScroll) {
        this.variant = 0;
        this.root = root;
        this.emptyState = emptyState;
        this.failedState = failedState;
        this.swipeRefresh = recycler;
        this.nestedScroll = swipeRefresh;
        this.recycler = nestedScroll;
    }

    public IncludeListBinding(@NotNull ConstraintLayout root, @NotNull View emptyState,
                              @NotNull LinearLayout swipeRefresh, @NotNull ImageView failedState,
                              @NotNull Guideline nestedScroll, @NotNull ProgressBar recycler) {
        this.variant = 4;
        this.root = root;
        this.emptyState = emptyState;
        this.failedState = failedState;
        this.swipeRefresh = swipeRefresh;
        this.recycler = recycler;
        this.nestedScroll = nestedScroll;
    }


    public IncludeListBinding(@NotNull SwipeRefreshLayout rootView, @NotNull EmptyView emptyState,
        @NotNull FailedView failedState, @NotNull BoxRecyclerView recycler,
        @NotNull SwipeRefreshLayout swipeRefresh, @NotNull NestedScrollView nestedScroll) {

      this.variant = 1;
      this.root = rootView;
      this.emptyState = emptyState;
      this.failedState = failedState;
      this.recycler = recycler;
      this.swipeRefresh = swipeRefresh;
      this.nestedScroll = nestedScroll;
    }

    /**
     * Variant 3 shifts arguments by one slot: root holds emptyState, emptyState holds failedState,
     * failedState holds recycler, and swipeRefresh holds the LinearLayout.
     */
    public IncludeListBinding(@NotNull LinearLayout root, @NotNull ImageView emptyState,
                              @NotNull ContentLoadingProgressBar failedState, @NotNull
                                  BacaCircleImageView recycler,
                              @NotNull ImageView swipeRefresh, @NotNull
                                  ContentLoadingProgressBar nestedScroll) {

      this.variant = 3;
      this.root = emptyState;
      this.emptyState = failedState;
      this.failedState = recycler;
      this.swipeRefresh = root;
      this.recycler = swipeRefresh;
      this.nestedScroll = nestedScroll;
    }

  public IncludeListBinding(@NotNull ConstraintLayout root,
                            @NotNull RecyclerView emptyState,
                            @NotNull ViewStub failedState,
                            @NotNull ViewStub recycler,
                            @NotNull ViewStub swipeRefresh,
                            @NotNull LayoutBinding nestedScroll) {
    this.variant = 2;
    this.root = root;
    this.emptyState = emptyState;
    this.failedState = failedState;
    this.recycler = recycler;
    this.swipeRefresh = swipeRefresh;
    this.nestedScroll = nestedScroll;
  }


}
