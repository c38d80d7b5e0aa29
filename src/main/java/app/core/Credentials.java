package app.core;

import org.jetbrains.annotations.Nullable;

/**
 * All four fields are public, mutable, and start null.
 */
public final class Credentials {

	@Nullable
	public String primary;
	@Nullable
	public String secondary;
	@Nullable
	public String tertiary;
	@Nullable
	public String quaternary;
}
