package app.core;

import org.jetbrains.annotations.NotNull;

public final class DefaultConfig {

	@NotNull
	public static final DraraTixSdk DEFAULT = new DraraTixSdk((String) null, (String) null, (String) null, (String) null, 15);

	/**
	 * Returns the same instance on every call.
	 */
	@NotNull
	public static final DraraTixSdk getDefault() {
		return DEFAULT;
	}

}
