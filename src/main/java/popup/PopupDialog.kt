/*
 * Every factory ends in Toast.makeText, with text given directly or as a string resource id. make,
 * create and createFromRes only forward to the makeText of the same argument types. Building a
 * PopupDialog shows nothing: the caller must call show() on toast or dialog.
 */
package popup

import android.content.Context
import android.widget.Toast

/**
 * A short message over the screen: holds the Toast built by one of the factories, which callers
 * show through toast or dialog (the same Toast).
 */
class PopupDialog(val toast: Toast) {

    /**
     * Returns the very same Toast object as toast, so showing either one shows the one message.
     */
    val dialog: Toast
        get() = toast

    companion object {
        /**
         * duration is passed to Toast unchanged, so it should be Toast.LENGTH_SHORT or
         * Toast.LENGTH_LONG.
         */
        @JvmStatic
        fun makeText(context: Context, text: CharSequence, duration: Int): PopupDialog =
            PopupDialog(Toast.makeText(context, text, duration))

        @JvmStatic
        fun makeText(context: Context, resId: Int, duration: Int): PopupDialog =
            PopupDialog(Toast.makeText(context, resId, duration))

        @JvmStatic
        fun make(context: Context, text: CharSequence, duration: Int): PopupDialog = makeText(context, text, duration)

        @JvmStatic
        fun make(context: Context, resId: Int, duration: Int): PopupDialog = makeText(context, resId, duration)

        @JvmStatic
        fun create(context: Context, text: CharSequence, duration: Int): PopupDialog = makeText(context, text, duration)

        @JvmStatic
        fun create(context: Context, resId: Int, duration: Int): PopupDialog = makeText(context, resId, duration)

        @JvmStatic
        fun createFromRes(context: Context, resId: Int, duration: Int): PopupDialog = makeText(context, resId, duration)
    }
}
