package app.webview;

import app.ads.core.WindowEventDispatcher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A StringSink that can also dispatch window events to its page.
 */
public interface StringReceiver extends StringSink {

	/**
	 * Dispatches the window event eventName with eventDetail as its detail to the page.
	 */
	@Nullable
	default Object dispatchWindowEvent(@NotNull String eventName, @NotNull String eventDetail,
			@NotNull Continuation<? super Unit> continuation) {
		return new WindowEventDispatcher(this, eventName, eventDetail).dispatch(continuation);
	}
}
