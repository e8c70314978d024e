/*
 * Binds the adapter's load-more footer row. bindItem shows or hides the row according to visible,
 * remembers the holder, and then calls setState. setState writes the matching text into that
 * holder's messageText: a wait, failed or end message, or none. A setState call made before any
 * bind only stores the number, and the next visible bind applies it. In the failed case a
 * LoadMoreClickListener is attached, so taps reach loadFailedListener.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import app.solraren.DeviceInfo;
import appcontext.AppContextHolder;
import n5.FaqReplyItemBinding;
import app.core.EnumUtils;
import app.resources3.R;

public abstract class LoadMoreBinder extends ItemBinder {

    /**
     * The adapter sets this before each bind, and it is read once per bindItem call.
     */
    public Boolean visible = true;
    /**
     * setState updates only the most recently bound holder.
     */
    public ItemViewHolder holder = null;
    public int state = 1;
    public String name = "default";
    public boolean enabled  = true;
    /**
     * Read at click time, so it can be set or changed after the failed message is already shown.
     */
    public View.OnClickListener loadFailedListener;

    public class LoadMoreClickListener implements View.OnClickListener {
        /**
         * Constructing one attaches it to the view; clicks go to whatever loadFailedListener holds when
         * the click happens.
         */
        public LoadMoreClickListener(View view,String name,boolean enabled) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        @Override
        public void onClick(View view) {
            if (loadFailedListener != null) {
                loadFailedListener.onClick(view);
            }
        }
    }

    public LoadMoreBinder(String name,boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        this.lastItemTagValue = false;
    }

    @Override
    public final void bindItem(ItemViewHolder helper, Object data, int position) {
        super.bindItem(helper, data, position);
        helper.view.setMinimumHeight(DeviceInfo.INSTANCE.dpToPx(2.0F));
        if (visible) {
            helper.view.setVisibility(View.VISIBLE);
            holder = helper;
            setState(state);
        } else {
            holder = helper;
            helper.view.setVisibility(View.GONE);
            // A hidden bind overwrites the stored state with 2. A later visible bind therefore
            // reapplies 2 unless the state is set again first.
            setState(2);
        }
    }

    public final void setState(int state) {
        this.state = state;
        if (holder != null) {
            // states are stored one-based; the switch works on their zero-based ordinal
            switch (EnumUtils.ordinal(state)) {
                case 3: {
                    FaqReplyItemBinding binding = FaqReplyItemBinding.bind(holder.view);
                    ((TextView) binding.messageText).setVisibility(View.VISIBLE);
                    ((TextView) binding.messageText).setText(AppContextHolder.getAppContext().getText(R.string.common_load_more_end));
                    break;
                }

                case 2: {
                    // Only this case attaches a click listener, and it goes on the row view
                    // itself.
                    new LoadMoreClickListener(holder.view,name,enabled);
                    FaqReplyItemBinding binding = FaqReplyItemBinding.bind(holder.view);
                    ((TextView) binding.messageText).setVisibility(View.VISIBLE);
                    ((TextView) binding.messageText).setText(AppContextHolder.getAppContext().getText(R.string.common_load_more_failed));
                    break;
                }
                case 0: {
                    FaqReplyItemBinding binding = FaqReplyItemBinding.bind(holder.view);
                    ((TextView) binding.messageText).setVisibility(View.VISIBLE);
                    ((TextView) binding.messageText).setText(AppContextHolder.getAppContext().getText(R.string.common_wait));
                    break;
                }
                // This case hides the message text instead of setting one.
                case 1:
                    ((TextView) FaqReplyItemBinding.bind(holder.view).messageText).setVisibility(View.GONE);

                    break;
            }
        }
    }

}
