/*
 * Reformats the field after each edit with BitmapUtils.formatCardNumber, reports the result with
 * the space-free length, and restores the cursor that beforeTextChanged stored in cursorPosition.
 * The setText call fires this watcher again as a whole-text replace.
 */
package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Groups the characters with spaces and keeps the cursor in place when a
 * space is inserted or removed.
 */
class CardNumberTextWatcher(val editText: EditText, val changeCallback: Function2<String, Int, Unit>) : TextWatcher {

    private var cursorPosition: Int = 0

    override fun afterTextChanged(editable: Editable) {
        var initial = editable.toString()
        val originalLengthDigitsOnly = initial.replace(" ", "").length
        val r = BitmapUtils.formatCardNumber(initial)

        changeCallback.invoke(r, originalLengthDigitsOnly)

        // The re-fired call sees already grouped text, so r equals initial and setText is not
        // called again.
        if (r.length > 0 && r != initial) editText.setText(r)

        if ( originalLengthDigitsOnly != 0) {
            try {
                editText.setSelection(cursorPosition)
            } catch (e: Throwable) {

            }
        }
    }

    //menatine punctul vine automat cand scriu

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        if (charSequence.length == count && start == 0 && count != 0) {
            // Typing a fifth digit into "1234" stores 5, then the replace by "1234 5" (after 6)
            // moves it to 6, past the new digit.
            if (cursorPosition == 5 && after > 5 || cursorPosition == 10 && after > 10)
                cursorPosition += 1;

        } else
            if (after == 0) {
                // Deleting at index 5 of "1234 5678" stores 4, before the space.
                cursorPosition = start
                if (cursorPosition == 5 && charSequence.length >= 5 || cursorPosition == 10 && charSequence.length >= 10)
                    cursorPosition -= 1;
            } else {
                cursorPosition = (start + after)
                if (cursorPosition == 5 && charSequence.length >= 5 || cursorPosition == 10 && charSequence.length >= 10)
                    cursorPosition += 1;
            }
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
