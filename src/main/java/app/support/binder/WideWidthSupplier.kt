/*
 * Gives 85% of the screen width, truncated toward zero.
 */
package app.support.binder

import app.solraren.DeviceInfo

internal val WideWidthSupplier = fun(): Int = (DeviceInfo.getScreenWidth() * 0.85f).toInt()
