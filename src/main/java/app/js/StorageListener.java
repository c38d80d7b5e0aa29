package app.js;

import org.jetbrains.annotations.NotNull;

/**
 * Receives only the changed key; read the new value from Storage.
 */
public interface StorageListener {

	/**
	 * Called when the value at the provided key changes.
	 *
	 * @param key storage key that changed
	 */
	void onChanged(@NotNull String key);
}
