/*
 * Runs a single picker request inside a fragment that has no layout. The launch helpers add it
 * with the tag, request type and values in its arguments, and onCreateView reads them and starts
 * the matching launcher. Each launcher passes its result to FilePicker.deliverResult under the
 * same tag, then the fragment removes itself. All three launchers are registered as fields at
 * construction, because the activity result API requires registration before the fragment is
 * created.
 */
package app.solraren

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PickerFragment: Fragment() {

    private val pickLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // A non-OK code or a missing Intent is reported as Cancelled. An OK result whose Intent
        // has no Uri passes null for both uri and result, so FilePicker drops the callback without
        // calling it.
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            FilePicker.deliverResult(key, requestType, it.data!!.data, null)
        } else {
            FilePicker.deliverResult(key, requestType, null, FilePicker.PickResult.Cancelled)
        }
        removeSelf()
    }

    private val openLauncher = registerForActivityResult(
        OpenDocumentsContract(this)
    ) {
        // The contract yields null when the user backs out, and that is reported as Cancelled.
        if (it != null) {
            FilePicker.deliverResult(key, requestType, it, null)
        } else {
            FilePicker.deliverResult(key, requestType, null, FilePicker.PickResult.Cancelled)
        }
        removeSelf()
    }

    private val createLauncher = registerForActivityResult(
        CreateDocumentContract(this)
    ) {
        if (it != null) {
            FilePicker.deliverResult(key, requestType, it, null)
        } else {
            FilePicker.deliverResult(key, requestType, null, FilePicker.PickResult.Cancelled)
        }
        removeSelf()
    }

    /**
     * Both are filled from arguments in onCreateView. The launcher callbacks read them when a
     * result arrives.
     */
    private var key: String = ""
    private var requestType: RequestType = RequestType.PickContent
    /**
     * Registered in the disabled state, so back presses go to other handlers unless it is enabled.
     */
    private val backHandler = BackPressHandler()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Any failure is swallowed so that attaching never fails because of the back callback.
            requireActivity().onBackPressedDispatcher.addCallback(this.backHandler)
        } catch (e: Throwable) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.key = arguments?.getString(KEY_KEY) ?: ""
        // For example, code 1 gives OpenDocuments. A missing argument gives defaultIndex 0, and an
        // unknown code such as 7 maps to null, which falls back to PickContent.
        this.requestType = when (arguments?.getInt(KEY_TYPE, defaultIndex) ?: defaultIndex) {
            0 -> RequestType.PickContent
            1 -> RequestType.OpenDocuments
            2 -> RequestType.CreateDocument
            else -> null
        } ?: RequestType.PickContent
        val values = arguments?.getStringArray(KEY_VALUE_ARRAY) ?: arrayOf()
        if (savedInstanceState != null) {
            // Recreated with saved state: the picker started earlier is still open and its
            // result still arrives through the launchers.
        } else if (this.requestType == RequestType.PickContent) {
            this.pickLauncher.launch(
                Intent(Intent.ACTION_PICK)
                    .setType(
                        values.firstOrNull() ?: "*/*"
                    ),
                null
            )
        } else if (this.requestType == RequestType.OpenDocuments) {
            // The whole values array becomes EXTRA_MIME_TYPES through OpenDocumentsContract.
            this.openLauncher.launch(values, null)
        } else if (this.requestType == RequestType.CreateDocument) {
            // Here the first value is the suggested file name, not a MIME type, because
            // CreateDocumentContract puts it in EXTRA_TITLE.
            this.createLauncher.launch(
                values.firstOrNull() ?: "*/*",
                null
            )
        }
        // A Fragment built with no layout id returns null here, so no view is added.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Returns the commit id, or Unit when the transaction throws, for example after state has been
     * saved; the error is only printed.
     */
    private fun removeSelf(): Any = try {
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commit()
    } catch (e: Throwable) {
        e.printStackTrace()
        Unit
    }

    /**
     * newInstance stores code and onCreateView maps it back, so these values must match the when
     * branches there.
     */
    sealed class RequestType(val code: Int) {
        object PickContent: RequestType(0)
        object OpenDocuments: RequestType(1)
        object CreateDocument: RequestType(2)
    }

    private class BackPressHandler: OnBackPressedCallback(false) {
        override fun handleOnBackPressed() { }
    }

    companion object {
        private const val KEY_TYPE: String = "key_type"
        private const val KEY_KEY: String = "key_key"
        private const val KEY_VALUE_ARRAY: String = "key_value_array"

        /**
         * Arguments survive recreation, which is why onCreateView reads its state from them rather
         * than from constructor parameters.
         */
        fun newInstance(key: String, requestType: RequestType, values: Array<String>) = PickerFragment().apply {
            this.arguments = Bundle().apply {
                this.putString(KEY_KEY, key)
                this.putInt(KEY_TYPE, requestType.code)
                this.putStringArray(KEY_VALUE_ARRAY, values)
            }
        }

        private val defaultIndex: Int = 0

        fun applyDocumentDefaults(picker: PickerFragment, intent: Intent): Intent {
            // EXTRA_INITIAL_URI exists only from API 26, so older releases open the picker with no
            // suggested starting location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    Uri.parse(
                        "content://com.android.externalstorage.documents/Documents"
                    )
                )
            }
            // # 只返回可以打开的 content
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return intent
        }

        /**
         * Adds a picker to the fragment's parent manager under a fixed tag. If building or
         * committing throws, a Failure is delivered at once under the same key, so the registered
         * callback still receives an answer.
         */
        fun launchFromFragment(
            fragment: Fragment,
            key: String,
            requestType: RequestType,
            values: Array<String>,
        ): Any = try {
            fragment.parentFragmentManager.beginTransaction()
                .add(
                    PickerFragment.newInstance(key, requestType, values),
                    "MyFileCompatFragment"
                )
                .commit()
        } catch (e: Throwable) {
            FilePicker.deliverResult(key, requestType, null, FilePicker.PickResult.Failure(e))
            e.printStackTrace()
            Unit
        }

        /**
         * Works like launchFromFragment but uses the activity's support fragment manager,
         * including the same Failure delivery on error.
         */
        fun launchFromActivity(
            activity: FragmentActivity,
            key: String,
            requestType: RequestType,
            values: Array<String>,
        ): Any = try {
            activity.supportFragmentManager.beginTransaction()
                .add(
                    PickerFragment.newInstance(key, requestType, values),
                    "MyFileCompatFragment"
                )
                .commit()
        } catch (e: Throwable) {
            FilePicker.deliverResult(key, requestType, null, FilePicker.PickResult.Failure(e))
            e.printStackTrace()
            Unit
        }
    }
}
