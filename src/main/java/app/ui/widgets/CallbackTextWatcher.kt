/*
 * Passes the whole text and its length to callback after each edit; the before- and on-change
 * hooks do nothing.
 */
package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher

class CallbackTextWatcher(val callback: Function2<String, Int, Unit>) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
    }


    override fun afterTextChanged(editable: Editable) {
    	callback.invoke(editable.toString(), editable.length)
    }

}
