/*
 * Declares PuzzleAdapterImpl, an empty BaseModel subclass without members.
 */
package app.puzzle.compat

import basemodel.BaseModel

class PuzzleAdapterImpl : BaseModel() {

}
