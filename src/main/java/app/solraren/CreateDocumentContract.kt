package app.solraren

import android.content.Context
import android.content.Intent

class CreateDocumentContract(private val host: PickerFragment): c.b_2() {

    override fun a(context: Context, input: String): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType("*/*")
            .putExtra(Intent.EXTRA_TITLE, input)
            .run {
                PickerFragment.applyDocumentDefaults(host, this)
            }
    }
}
