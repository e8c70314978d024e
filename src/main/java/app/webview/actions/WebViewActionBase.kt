/*
 * Declares a concrete subclass of BaseAction that adds no members.
 */
package app.webview.actions

import base.BaseAction

class WebViewActionBase : BaseAction()
