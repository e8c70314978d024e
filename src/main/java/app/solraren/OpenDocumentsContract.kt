package app.solraren

import android.content.Context
import android.content.Intent

class OpenDocumentsContract(private val host: PickerFragment): c.c_2() {

    override fun a(context: Context, input: Array<String>): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT)
            .putExtra(Intent.EXTRA_MIME_TYPES, input)
            .setType("*/*")
            .run {
                PickerFragment.applyDocumentDefaults(host, this)
            }
    }
}
