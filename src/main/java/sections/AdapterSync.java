/*
 * Passes each list-update event to the adapter's matching notify call with the same positions and
 * counts, so RecyclerView animates just those ranges. The adapter's data must already show the new
 * list when the events arrive. onChanged forwards its payload, which may be null.
 */
package sections;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

/** Reports list changes to a RecyclerView adapter. */
public class AdapterSync implements ListUpdateCallback {
    private final RecyclerView.Adapter<?> adapter;

    public AdapterSync(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
