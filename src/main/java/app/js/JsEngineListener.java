package app.js;

import org.jetbrains.annotations.NotNull;

/**
 * Receives only the name an object was exposed under in JsEngine.
 */
public interface JsEngineListener {

	/**
	 * Called when an object is exposed to JS under the provided name.
	 *
	 * @param name the name the object is reachable under from JS
	 */
	void onObjectExposed(@NotNull String name);
}
