/*
 * Runs SDK setup once: the first initialize call builds the registry's Dispatcher, registers the
 * activity tracker when the context is an Application, records display density and window manager
 * in DisplayState, and stores the application context in ContextHolder. Later calls do nothing
 * past the context check.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import dispatch.Dispatcher;
import dispatch.MessageBus;
import dispatch.TimerHelper;

import registry.ActivityTracker;
import registry.ContextHolder;
import registry.ServiceRegistry;

import util.DisplayState;
import util.Validation;

public final class SdkInitializer {

	public static InitState state;

	static {
		state = new InitState();
	}

	/**
	 * Start SDK initialization.
	 *
	 * @param context application context
	 */
	public static void initialize(Context context) {
		InitState state = SdkInitializer.state;
		context = context.getApplicationContext();

		Validation.requireNonNull(context, "Application Context cannot be null");

		// The flag is set before any setup step runs, so a later call skips setup even if this one
		// threw partway.
		if (!state.initialized) {
			state.initialized = true;

			ServiceRegistry registry = ServiceRegistry.getInstance();
			registry.logger.getClass();
			TimerHelper timer = new TimerHelper();
			MessageBus bus = registry.bus;
			// The no-argument Handler binds to the calling thread's Looper, so initialize must run
			// on a thread that has one, such as the main thread.
			Handler messenger = new Handler();
			bus.getClass();
			registry.dispatcher = new Dispatcher(messenger, context, timer, registry);

			ActivityTracker tracker = ActivityTracker.INSTANCE;
			if (context instanceof Application) {
				((Application) context).registerActivityLifecycleCallbacks(tracker);
			}

			DisplayState.density = context.getResources().getDisplayMetrics().density;
			DisplayState.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			ContextHolder holder = ContextHolder.INSTANCE;
			holder.context = context.getApplicationContext();
		}
	}
}
