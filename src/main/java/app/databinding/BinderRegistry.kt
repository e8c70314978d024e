package app.databinding

import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of support_binder_logistics_layout: the logistics steps list and its linked text. */
class BinderRegistry(override val root: LinearLayout, val list: ListView, val text: TextView) : ViewBinding
