package support.ui;

import app.chat.FeedbackPrompt;
import app.chat.Message2;
import app.list.ItemActionListener;

import com.fenreto.feature.support.support.SupportActivity;
import com.fenreto.feature.support.support.SupportPresenter;

import r.Intrinsics;

import sh.BuildersKt;

import z7.LifecycleOwnerKt;

/**
 * Kind 0 puts an updated message at the given position. Any other kind treats payload as a rating
 * choice for a Rate item.
 */
public final class SupportResultCallback implements ItemActionListener {
    public final int kind;
    public final SupportActivity activity;

    @Override
    // app.list.ItemActionListener
    public final void onItemAction(int position, Object payload) {
        switch (this.kind) {
            case 0: {
                SupportActivity activity = this.activity;
                Message2 message = (Message2) payload;
                int zeroIndex = SupportActivity.ZERO_INDEX;
                Intrinsics.h(activity, "this$0");
                
                // Any failure from the adapter update is swallowed, so this callback never throws
                // for kind 0.
                try {
                    activity.getAdapter().updateItem(position, message);
                } catch (Throwable ignored) {
                }
                return;
            }
            default: {
                SupportActivity activity = this.activity;
                Integer value = (Integer) payload;
                int zeroIndex = SupportActivity.ZERO_INDEX;
                Intrinsics.h(activity, "this$0");
                
                // The refresh happens for every rating payload, before the lookup, even when the
                // payload is later ignored.
                SupportPresenter.refresh$default((SupportPresenter) activity.getPresenter(), false, 1);
                
                Message2 item = null;
                // If the position cannot be read, item stays null and the rating is dropped.
                try {
                    item = activity.getAdapter().items.get(position);
                } catch (Throwable ignored) {
                }
                if (item != null) {
                    if (Intrinsics.d(item.type, Message2.Type.Rate.INSTANCE)) {
                        FeedbackPrompt feedbackPrompt = item.rate;
                        if (feedbackPrompt == null) {
                            // A Rate item must carry its prompt. Without one this throws instead
                            // of submitting.
                            throw new IllegalArgumentException("Required value was null.".toString());
                        } else if (value == null || value.intValue() != 1) {
                            if (value == null || value.intValue() != 2) {
                                return;
                            }
                            String action = feedbackPrompt.dislikeAction.value;
                            String source = feedbackPrompt.autoMode ? "auto_finish_wo_score" : "staff_confirm_end";
                            Intrinsics.g(value, "value");
                            // The logged score is 2 - value, so dislike (2) logs "0" and like (1)
                            // logs "1". The source depends only on autoMode.
                            activity.logFeedback(String.valueOf(2 - value.intValue()), source);
                            // The event is logged before the submit is launched, so it is recorded
                            // whatever the submit's outcome.
                            BuildersKt.u(LifecycleOwnerKt.f(activity), null, 0, new RateSubmitCoroutine(item, value, activity, position, action, null), 3, null);
                        } else {
                            String action = feedbackPrompt.likeAction.value;
                            String source = feedbackPrompt.autoMode ? "auto_finish_wo_score" : "staff_confirm_end";
                            Intrinsics.g(value, "value");
                            activity.logFeedback(String.valueOf(2 - value.intValue()), source);
                            BuildersKt.u(LifecycleOwnerKt.f(activity), null, 0, new RateSubmitCoroutine(item, value, activity, position, action, null), 3, null);
                        }
                    }
                }
                return;
            }
        }
    }

    public SupportResultCallback(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
