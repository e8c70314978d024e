/*
 * A singleton extending BaseAction that adds no members of its own.
 */
package phoneinfo

import base.BaseAction

object PhoneInfoObject : BaseAction() {

}
