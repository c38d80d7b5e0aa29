package app.core;

import android.content.Context;

import com.draratix.android.sdk.consent.ConsentStatus;

import org.jetbrains.annotations.NotNull;

/**
 * All four arguments are non-null, including the consent status supplied at creation.
 */
public interface SessionFactory {

	/**
	 * Entry point accessor for starting the SDK.
	 *
	 * @param context application context
	 * @param input source input string
	 * @param seed platform identifier
	 * @param arg additional argument
	 * @return the controller instance
	 */
	@NotNull
	DraraTixController createSession(@NotNull Context context, @NotNull String input,
		@NotNull String seed, @NotNull ConsentStatus arg);
}
