/*
 * Builds the create-document intent for PickerFragment's create launcher. It accepts any MIME
 * type, uses the input as the suggested file name, then adds the shared extras and flags from
 * applyDocumentDefaults.
 */
package app.solraren

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts

class CreateDocumentContract(private val host: PickerFragment): ActivityResultContracts.CreateDocument() {

    override fun createIntent(context: Context, input: String): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType("*/*")
            .putExtra(Intent.EXTRA_TITLE, input)
            .run {
                PickerFragment.applyDocumentDefaults(host, this)
            }
    }
}
