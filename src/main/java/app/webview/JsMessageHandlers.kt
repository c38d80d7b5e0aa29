package app.webview

/**
 * Reports a call of the page's JS interfaces that carries no body.
 */
fun JsMessageHandler.onJsMessage(methodName: String) = onJsMessage(methodName, null)
