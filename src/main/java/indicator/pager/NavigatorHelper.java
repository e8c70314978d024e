/*
 * Tracks page selection and scroll progress per index for a tab navigator, and relays each change
 * to the child view at that index in the adapter's q container when that child is a ui.d_2.
 * mSelectedMap records selection, and mLeavedPercents records how far each index has entered or
 * left. The guards in onLeavePosition and onEnterPosition read mSkimOver, mCurrentIndex,
 * mLastIndex and mScrollState, which must already hold values for the current scroll before these
 * methods are called. setTotalCount resets both maps, so it should run whenever the item count
 * changes.
 */
package indicator.pager;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;

public class NavigatorHelper {
    public int mTotalCount;
    public int mCurrentIndex;
    public int mLastIndex;
    public float mCurrentPositionOffset;
    public int mScrollState;
    public boolean mSkimOver;
    public Adapter mAdapter;
    public SparseBooleanArray mSelectedMap = new SparseBooleanArray();
    /**
     * Shared by leave and enter: leaving at offset 0.3 stores 0.7, entering at 0.3 stores 0.3, and
     * 1.0 marks an index that has fully left.
     */
    public SparseArray<Float> mLeavedPercents = new SparseArray<>();

    public interface Adapter {
    }

    /**
     * The child is updated only when an adapter, its container and a ui.d_2 child all exist, but
     * the index is marked selected in every case.
     */
    public final void onSelected(int index) {
        Adapter adapter = this.mAdapter;
        if (adapter != null) {
            int totalCount = this.mTotalCount;
            LinearLayout titleContainer = ((ti.a_2) adapter).q;
            if (titleContainer != null) {
                View childAt = titleContainer.getChildAt(index);
                if (childAt instanceof ui.d_2) {
                    ((ui.d_2) childAt).a(index, totalCount);
                }
            }
        }
        this.mSelectedMap.put(index, true);
    }

    public final void onLeavePosition(int index, float positionOffset, boolean leftToRight, boolean force) {
        // Proceeds only if skim-over is on, index is the current one, the scroll state is 1, or
        // the call is forced; otherwise nothing changes.
        if (!(this.mSkimOver || index == this.mCurrentIndex || this.mScrollState == 1 || force)) {
            return;
        }
        Adapter adapter = this.mAdapter;
        if (adapter != null) {
            int totalCount = this.mTotalCount;
            LinearLayout titleContainer = ((ti.a_2) adapter).q;
            if (titleContainer != null) {
                View childAt = titleContainer.getChildAt(index);
                if (childAt instanceof ui.d_2) {
                    ((ui.d_2) childAt).c(index, totalCount, positionOffset, leftToRight);
                }
            }
        }
        this.mLeavedPercents.put(index, 1.0f - positionOffset);
    }

    public final void onEnterPosition(int index, float positionOffset, boolean leftToRight, boolean force) {
        // Skim-over, the last index or scroll state 1 lets the call through at once; without
        // those, e.g. with current index 3, index 5 returns unless forced, while index 4 with no
        // stored value reads 0f and proceeds.
        if (!mSkimOver && index != mLastIndex && mScrollState != 1) {
            int currentIndex = this.mCurrentIndex;
            // Only neighbours of the current index that have not fully left are entered, unless forced.
            if ((index != currentIndex - 1 && index != currentIndex + 1 || mLeavedPercents.get(index, 0f) == 1.0f) && !force) {
                return;
            }
        }
        Adapter adapter = this.mAdapter;
        if (adapter != null) {
            int totalCount = this.mTotalCount;
            LinearLayout titleContainer = ((ti.a_2) adapter).q;
            if (titleContainer != null) {
                View childAt = titleContainer.getChildAt(index);
                if (childAt instanceof ui.d_2) {
                    ((ui.d_2) childAt).g(index, totalCount, positionOffset, leftToRight);
                }
            }
        }
        // Stores the raw offset, so a later enter check for this index is blocked only once the
        // offset has reached 1.0.
        this.mLeavedPercents.put(index, positionOffset);
    }

    public final void onDeselected(int index) {
        Adapter adapter = this.mAdapter;
        if (adapter != null) {
            int totalCount = this.mTotalCount;
            ti.a_2 navigator = (ti.a_2) adapter;
            LinearLayout titleContainer = navigator.q;
            if (titleContainer != null) {
                View childAt = titleContainer.getChildAt(index);
                if (childAt instanceof ui.d_2) {
                    ((ui.d_2) childAt).e(index, totalCount);
                }
                // Scrolls the navigator so that the selected item, mCurrentIndex, comes into view.
                if (!navigator.v && !navigator.z && navigator.f != null && navigator.E.size() > 0) {
                    // Clamps to the last position entry, e.g. five entries and a current index of
                    // 7 use entry 4.
                    int min = Math.min(navigator.E.size() - 1, mCurrentIndex);
                    wi.a_2 positionData = navigator.E.get(min);
                    // When w is set the view scrolls to a fixed target; otherwise it scrolls only
                    // as far as needed to show the item, and y picks smoothScrollTo over scrollTo.
                    if (navigator.w) {
                        float scrollTarget = positionData.a() - navigator.f.getWidth() * navigator.x;
                        if (navigator.y) {
                            navigator.f.smoothScrollTo((int) scrollTarget, 0);
                        } else {
                            navigator.f.scrollTo((int) scrollTarget, 0);
                        }
                    } else {
                        int scrollX = navigator.f.getScrollX();
                        int left = positionData.a;
                        // Item starts left of the visible area, e.g. scrollX 300 and left 250
                        // scroll back to 250.
                        if (scrollX > left) {
                            if (navigator.y) {
                                navigator.f.smoothScrollTo(left, 0);
                            } else {
                                navigator.f.scrollTo(left, 0);
                            }
                        } else {
                            int currentScrollX = navigator.f.getScrollX();
                            int visibleRight = navigator.getWidth() + currentScrollX;
                            int right = positionData.c;
                            // Item ends past the right edge, e.g. scrollX 0, width 400 and right
                            // 520 scroll to 120 so the item's right edge meets the view's right
                            // edge.
                            if (visibleRight < right) {
                                if (navigator.y) {
                                    navigator.f.smoothScrollTo(right - navigator.getWidth(), 0);
                                } else {
                                    navigator.f.scrollTo(right - navigator.getWidth(), 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        this.mSelectedMap.put(index, false);
    }

    /**
     * Clears both maps because their entries are keyed by index for the old count; current, last
     * index and scroll state are left as they are.
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        mSelectedMap.clear();
        mLeavedPercents.clear();
    }
}
