/*
 * Holds four optional mediation strings, each public, mutable and null until assigned.
 */
package app.core;

import org.jetbrains.annotations.Nullable;

public final class MediationInfo {

	@Nullable
	public String unityVersion;
	@Nullable
	public String mediatorName;
	@Nullable
	public String mediatorSdkVersion;
	@Nullable
	public String adapterVersion;
}
