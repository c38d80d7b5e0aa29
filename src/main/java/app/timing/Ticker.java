package app.timing;

/**
 * Units of getElapsed are left to implementations; start also resumes after pause.
 */
public interface Ticker {

    /**
     * Starts or resumes ticking.
     */
    void start();

    /**
     * Pauses ticking.
     */
    void pause();

    /**
     * Returns the elapsed time.
     *
     * @return elapsed time
     */
    long getElapsed();

}
