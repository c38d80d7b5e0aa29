/*
 * Holds the single flag SdkInitializer sets once its setup has started.
 */
package app.bootstrap;

public class InitState {
	public boolean initialized;
}
