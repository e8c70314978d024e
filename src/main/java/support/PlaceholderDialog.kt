/*
 * An empty class extending BaseAction with no members of its own.
 */
package support

import base.BaseAction

class PlaceholderDialog:BaseAction()
