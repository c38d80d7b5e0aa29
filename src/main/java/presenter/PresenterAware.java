/*
 * Lets an object receive its presenter, of the generic type T.
 */
package presenter;

public interface PresenterAware<T> {
    void setPresenter(T presenter);
}
