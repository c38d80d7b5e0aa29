package app.ads.core

/**
 * Marks a native object that is written into the JS engine under a name, for the core JS to call.
 */
interface JsBridgeObject
