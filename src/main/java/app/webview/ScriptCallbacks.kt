package app.webview

/**
 * Reports a call of the page's JS interfaces that carries no body.
 */
fun ScriptCallback.onResult(statusCode: String) = onResult(statusCode, null)
