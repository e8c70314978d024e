package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale

/**
 * Groups the digits with dots as thousands separators and keeps the cursor
 * in place when a separator is inserted or removed.
 */
class ThousandsTextWatcher(val editText: EditText, val changeCallback: Function2<String, Int, Unit>) :
        TextWatcher {

    private var cursorPosition: Int = 0


    override fun afterTextChanged(editable: Editable) {
        val initial = editable.toString()
        val originalLengthDigitsOnly = initial.replace(".", "").length
        val withNoDots = initial.replace(".", "")
        var r = initial
        try {
            // "%,d" in Locale.US groups with commas, and the next line turns them into dots:
            // 1234567 becomes "1.234.567". Empty text, non-digits or values beyond Long make the
            // parse throw, so r keeps the typed text.
            r = String.format(Locale.US, "%,d", withNoDots.toLong())
        } catch (e: Throwable) {
        }
        r = r.replace(",", ".")
        // The callback fires on every pass, including the second pass caused by setText below.
        changeCallback.invoke(r, originalLengthDigitsOnly)

        // setText calls this watcher again. On that pass r equals initial, so the recursion stops
        // here.
        if (r.length > 0 && r != initial) {
            editText.setText(r)
        }

        if (originalLengthDigitsOnly != 0) {
            try {
                // cursorPosition comes from beforeTextChanged. If it is out of range, setSelection
                // throws and the error is swallowed.
                editText.setSelection(cursorPosition)
            } catch (e: Throwable) {

            }
        }

    }

    //menatine punctul vine automat cand scriu

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // A whole-text replace, such as setText above, keeps the cursor from the user's edit. It
        // only steps past a separator at position 4, 8 or 12.
        if (charSequence.length == count && start == 0 && count != 0) {
            if (cursorPosition == 4 && after > 4 || cursorPosition == 8 && after > 8 || cursorPosition == 12 && after > 12)
                cursorPosition += 1;

        } else
            if (after == 0) {
                // A deletion puts the cursor at the edit start, or one position back at 4, 8 or 12.
                cursorPosition = start
                if (cursorPosition == 4 && charSequence.length >= 4 || cursorPosition == 8 && charSequence.length >= 8 || cursorPosition == 12 && charSequence.length >= 12)
                    cursorPosition -= 1;
            } else {
                // An insertion puts the cursor after the new text, or one position forward at 4, 8
                // or 12.
                cursorPosition = (start + after)
                if (cursorPosition == 4 && charSequence.length >= 4 || cursorPosition == 8 && charSequence.length >= 8 || cursorPosition == 12 && charSequence.length >= 12)
                    cursorPosition += 1;
            }
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
