/*
 * Adapts a list of mixed-type items to a RecyclerView, drawing each with an ItemBinder chosen by
 * the item's class and adding an optional load-more footer row at the end. register fills two maps
 * in binderRegistry: class to binder and view type to binder. getItemViewType goes from item class
 * to view type, onCreateViewHolder goes from view type back to binder, and onBindViewHolder binds
 * the item and hooks up clicks. The footer is drawn by loadMoreBinder; its state comes from
 * updateLoadMoreState and its visibility is set on each footer bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.collection.ArrayMap;

import app.listener.ItemClickCallback;
import w0.BinderRegistry;
import ui.common.LoadMoreItem;
import xc.TypeMapper;
import app.resources3.R;

@SuppressLint("NotifyDataSetChanged")
public class BoxAdapter<Data> extends RecyclerView.Adapter {

    /**
     * Positions 0 to size()-1 map straight to this list, and when loadMoreEnabled is true the
     * footer takes position size(). Each write copies the backing array, so a bind that reads
     * during a change sees one consistent snapshot.
     */
    public CopyOnWriteArrayList<Data> items = new CopyOnWriteArrayList<>();
    public BinderRegistry binderRegistry = new BinderRegistry(15);
    public LayoutInflater inflater;
    public boolean loadMoreEnabled = true;

    /**
     * Read only when binding the footer of a non-empty list. The footer shows only if both this
     * and loadMoreEnabled are true; otherwise it is bound hidden.
     */
    public boolean endOfList = false;
    public LoadMoreBinder loadMoreBinder;
    public ItemClickCallback itemClickListener;

    public BoxAdapter() {
        loadMoreBinder = new LoadMoreItem("DefaultLoadMoreBinder", true);
    }


    /**
     * While true, calls to updateLoadMoreState with isBusy true are ignored, and any call with
     * isBusy false clears it. LoadFailedClickListener sets it after making its own reset call.
     */
    public boolean loadFailed = false;

    public void updateLoadMoreState(int state,boolean isBusy) {

        if (isBusy) {
            if (loadFailed) {
                return;
            }
        } else {
            loadFailed = false;
        }

        // Example: with state 1, a call with (2, false) clears loadFailed and calls setState(2). A
        // repeat of the same call finds the same state and skips setState.
        if (state != loadMoreBinder.state) {
            loadMoreBinder.setState(state);
        }

    }

    /**
     * Each binder is keyed both by its class and by its view type. A second binder with the same
     * view type replaces the first in the type map, so holders for both classes are created by the
     * later binder. Returns this so calls can be chained.
     */
    public BoxAdapter register(Class clazz, ItemBinder binder) {
        ((ArrayMap) binderRegistry.classBinders).put(clazz, binder);
        ((SparseArray) binderRegistry.typeBinders).put(binder.getViewType(), binder);
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // view type of the load-more footer
        if (loadMoreEnabled && position == getItemCount() - 1) {
            // onCreateViewHolder checks for this same value, so a binder registered under it is
            // never used to create holders.
            return 240;
        }
        Data item = items.get(position);
        ItemBinder binder = (ItemBinder) ((ArrayMap) binderRegistry.classBinders).getOrDefault(item.getClass(), null);
        if (binder == null) {
            // fall back to a binder registered for a supertype
            for (Object key : ((ArrayMap) binderRegistry.classBinders).keySet()) {
                Class clazz = (Class) key;
                // The loop does not stop at the first match. When several registered classes are
                // supertypes of the item, the last one in map order wins.
                if (clazz.isAssignableFrom(item.getClass())) {
                    binder = (ItemBinder) ((ArrayMap) binderRegistry.classBinders).getOrDefault(clazz, null);
                }
            }
        }
        int viewType;
        if (binder != null) {
            viewType = binder.getViewType();
        } else {
            if ((TypeMapper) ((ArrayMap) binderRegistry.classMappers).getOrDefault(item.getClass(), null) == null) {
                for (Object key : ((ArrayMap) binderRegistry.classMappers).keySet()) {
                    Class clazz = (Class) key;
                    if (clazz.isAssignableFrom(item.getClass())) {
                        TypeMapper mapper = (TypeMapper) ((ArrayMap) binderRegistry.classMappers).getOrDefault(clazz, null);
                    }
                }
            }
            Log.d("UIBox",
                    "TypeMapperEngine\uff1aline_48--------   BoxAdapter --> \u91cc\u9762\u7684\u6570\u636e\u7c7b\u578b\u591a\u4e8e\u6ce8\u518c\u7684\u7c7b\u578b\uff0c\u8bf7\u6ce8\u518c\u8be5\u7c7b\u578b\uff01  --------");
            // With no binder the type is -1. onCreateViewHolder then finds nothing under -1,
            // unless something was registered there, and inflates the empty placeholder layout.
            viewType = -1;
        }
        return viewType;
    }

    public class ItemClickListener implements View.OnClickListener{

        public final int position;

        public ItemClickListener(View itemView, int position) {
            this.position = position;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                try {
                    // The item is read again at click time, so a list changed since binding can
                    // give a different item here. Anything thrown by the lookup or the callback is
                    // swallowed.
                    itemClickListener.onItemClick(view, position, items.get(position));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public void onBindViewHolder(ItemViewHolder holder,
                                 int position, List payloads) {
        // 加载更多按钮是最后一个
        if (loadMoreEnabled && position == getItemCount() - 1) {
            // Only staggered-grid layout params get full span set; other layout managers are left
            // alone.
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
        }
        if (position < items.size()) {
            ItemBinder itemViewBinder = (ItemBinder) ((SparseArray) binderRegistry.typeBinders).get(getItemViewType(position));
            if (itemViewBinder != null) {
                // No payload, or a null first payload, means a full bind. Any other payload goes
                // to bindItemAt.
                if (payloads == null || payloads.isEmpty() || payloads.get(0) == null) {
                    itemViewBinder.bindItem(holder, items.get(position), position);
                } else {
                    itemViewBinder.bindItemAt(holder, items.get(position), position);
                }
                // A new listener is attached on every bind, so a recycled holder always carries
                // its current position.
                new ItemClickListener(holder.view,position);
            }
        }
        if (items.size() != 0) {
            if (position == items.size()) {
                if (loadMoreEnabled && endOfList) {
                    loadMoreBinder.visible = true;
                    loadMoreBinder.bindItem(holder, "", position);
                } else {
                    loadMoreBinder.visible = false;
                    loadMoreBinder.bindItem(holder, "", position);
                }
            }
        }

        //没有数据出现空列表效果
        if (items.isEmpty()) {
            // With no items the footer is always bound hidden, whatever endOfList says.
            loadMoreBinder.visible = false;
            loadMoreBinder.bindItem(holder, "", position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null payloads select the full bind path. The cast requires every holder to be an
        // ItemViewHolder.
        onBindViewHolder((ItemViewHolder) holder, position, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 240) {
            return loadMoreBinder.createHolder(inflater, parent, null);
        }


        ItemBinder itemViewBinder = (ItemBinder) ((SparseArray) binderRegistry.typeBinders).get(viewType);
        if (itemViewBinder!=null){
            return itemViewBinder.createHolder(inflater, parent, items);
        }else {
            Log.e("BoxAdapter","==================崩溃没有找到对应的布局=============================");
            // Logs every registered binder to help trace the missing view type, then falls through
            // so a placeholder holder is still returned.
            for (int i = 0; i < ((SparseArray) binderRegistry.typeBinders).size(); i++) {
                int key = ((SparseArray) binderRegistry.typeBinders).keyAt(i);
                Log.e("BoxAdapter","itemViewBinder="+ ((SparseArray) binderRegistry.typeBinders).get(key));
            }
        }

        return new ItemViewHolder(
                inflater.inflate(R.layout.common_item_empty, parent, false)
        );


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindViewHolder((ItemViewHolder) holder, position, payloads);
    }

}
