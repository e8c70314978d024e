/*
 * A NullPointerException subtype, open for subclassing, with optional message.
 */
package core

open class NullValueException: NullPointerException {
    constructor() : super()
    constructor(msg: String) : super(msg)
}
