package app.resources3

/** The layout ids, under the name the view binders use for app.resources3.R.layout. */
typealias ResourceLayouts = R.layout
