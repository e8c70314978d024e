package support.ui;

import app.chat.FeedbackPrompt;
import app.chat.Message2;

import com.fenreto.feature.support.support.SupportActivity;

import jg.ValueCallback;

/**
 * Kind 0 puts an updated message back at the given position (attachments whose state changed).
 * Any other kind treats the value as a rating choice on a rate message: 1 "like", 2 "dislike".
 */
public final class SupportResultCallback implements ValueCallback<Object> {
    public final int kind;
    public final SupportActivity activity;

    @Override
    public final void onRefresh(int position, Object payload) {
        if (this.kind == 0) {
            // A failed update (a stale position) is ignored.
            try {
                activity.getAdapter().setItem(position, (Message2) payload);
            } catch (Throwable ignored) {
            }
            return;
        }
        activity.getPresenter().resetIdleTimer();
        Message2 item = null;
        try {
            item = activity.getAdapter().itemAt(position);
        } catch (Throwable ignored) {
        }
        if (item == null || item.getType() != Message2.MessageType.RateType.INSTANCE) {
            return;
        }
        FeedbackPrompt prompt = item.getRate();
        if (prompt == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        Integer value = (Integer) payload;
        if (value == null || (value != 1 && value != 2)) {
            return;
        }
        String link = value == 1 ? prompt.getLikeAction().getLink() : prompt.getDislikeAction().getLink();
        String source = prompt.getAutoMode() ? "auto_finish_wo_score" : "staff_confirm_end";
        // "1" for like and "0" for dislike.
        activity.logFeedback(String.valueOf(2 - value), source);
        RateSubmitCoroutineKt.launchRateSubmit(item, value, activity, position, link);
    }

    public SupportResultCallback(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
