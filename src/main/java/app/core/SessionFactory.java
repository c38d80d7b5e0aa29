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
	 * @param distributorId the publisher's distributor id
	 * @param userId the publisher's user id
	 * @param consentStatus the consent status to start with
	 * @return the controller instance
	 */
	@NotNull
	DraraTixController createSession(@NotNull Context context, @NotNull String distributorId,
		@NotNull String userId, @NotNull ConsentStatus consentStatus);
}
