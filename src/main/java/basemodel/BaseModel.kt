/*
 * Declares an abstract model base that adds no members to BaseAction.
 */
package basemodel

import base.BaseAction

abstract class BaseModel: BaseAction()
