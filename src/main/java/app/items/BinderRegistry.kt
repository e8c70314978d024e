package app.items

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** Binding of a guess-other entry: its icon and text. */
class BinderRegistry(val root: LinearLayout, val supportSupportGuessOtherIcon: ImageView, val supportSupportGuessOtherText: TextView)
