/*
 * Runnable posted on the list that works on a BaseListFragment: action 0 performs the delayed
 * first load, and any other action requests the next page when the last item is visible.
 */
package app.list

import androidx.recyclerview.widget.LinearLayoutManager
import app.util.ActivityStateUtil

class ListPostTask(private val mFragment: BaseListFragment, private val mAction: Int) :
    Runnable {
    override fun run() {
        when (mAction) {
            // Skipped when a refresh has already cleared needsReload.
            0 -> if (mFragment.needsReload) {
                mFragment.loadState = 1
                if (ActivityStateUtil.isActive(mFragment)) {
                    mFragment.refreshData()
                }
            }

            else -> {
                val recyclerView = mFragment.getRecyclerView()
                val lm = recyclerView.layoutManager
                if (lm is LinearLayoutManager) {
                    val lastPosition = lm.findLastVisibleItemPosition()
                    // For example, with 20 items only a last visible position of 19 qualifies, and
                    // the presenter must also have more data while the load-more binder is in
                    // state 4.
                    if (lastPosition == recyclerView.layoutManager!!.itemCount - 1) {
                        if (mFragment.presenter!!.hasMoreData() && mFragment.adapter.loadMoreBinder.state == 4) {
                            mFragment.presenter!!.requestData()
                        }
                    }
                }
            }
        }
    }
}
