/*
 * Holds one global counter as a mutable static int, starting at zero.
 */
package app.bootstrap;

public final class SdkStats {

	public static int count;

}
