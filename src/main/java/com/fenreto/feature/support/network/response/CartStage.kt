/*
 * Maps three cart stages to fixed Long codes 0, 1 and 2.
 */
package com.fenreto.feature.support.network.response

enum class CartStage(val value: Long) {
  Cart(0L), Saved(1L), Ordered(2L),
}
