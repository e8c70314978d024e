/*
 * A TextView that accepts a touch only when it lands on a ClickableSpan in its text, so touches
 * elsewhere are refused and left for other views to handle. Move events are always refused. When
 * the view does take an event, it asks its parent not to intercept the gesture and then lets
 * TextView dispatch the event as usual.
 */
package com.fenreto.feature.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class SupportLinkTextView extends TextView {
    public SupportLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Refused even during a press that began on a link, so the view never handles drags.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            final int action = event.getAction();
            // Stays false for actions other than up and down, such as cancel, so those are refused
            // whenever the text is spannable.
            boolean useLink = false;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll. For example, a touch at x=50 with left padding 16 and scroll 0 gives
                // x=34.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // Queries the zero-length range at off, which returns only spans that cover that
                // character offset.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                useLink = (links.length != 0);

            }
            if (!useLink) {
                return false;
            }
        }

        // Text that is not spannable skips the link check, so it reaches this point for every
        // action except move.
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }
}
