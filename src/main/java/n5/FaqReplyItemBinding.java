/*
 * Wraps a list footer view, holding the view and its required message text.
 */
package n5;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources3.R;

/**
 * The views of layout common_item_default_load_more (the list footer): its root and the message.
 */
public final class FaqReplyItemBinding {
    @NonNull
    public final View rootView;
    @NonNull
    public final TextView messageText;

    public FaqReplyItemBinding(@NonNull View rootView, @NonNull TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @NonNull
    public static FaqReplyItemBinding bind(@NonNull View rootView) {
        // findViewById checks the root itself and then its descendants.
        TextView messageText = rootView.findViewById(R.id.tv_load_more);
        if (messageText == null) {
            // A missing message view throws at bind time, naming the resource, so a binding never
            // holds a null field.
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.tv_load_more)));
        }
        // The root is stored as a plain View, so any root type is accepted.
        return new FaqReplyItemBinding(rootView, messageText);
    }
}
