package app.flow;

/**
 * Single-argument callback; ResultListener hands its results through it.
 */
public interface Consumer<T> {

	/**
	 * Consumes the provided event result.
	 *
	 * @param t the result to consume
	 */
	void accept(T t);
}
