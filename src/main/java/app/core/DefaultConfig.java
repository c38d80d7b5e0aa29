package app.core;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultConfig {

	@NotNull
	public static final DraraTixSdk DEFAULT = new DraraTixSdk();

	/**
	 * Returns the same instance on every call.
	 */
	@NotNull
	public static final DraraTixSdk getDefault() {
		return DEFAULT;
	}

	/**
	 * The current session's controller, null before initialization.
	 */
	@Nullable
	public static final DraraTixController getController() {
		return DEFAULT.getCore();
	}

	/**
	 * For each cached VAST ad, whether its media is cached completely.
	 */
	@Nullable
	public static final Object adCacheState(@NotNull Continuation<? super Map<String, Boolean>> $completion) {
		return DEFAULT.getConsentFlags($completion);
	}

}
