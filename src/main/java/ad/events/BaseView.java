package ad.events;

/**
 * A view that a presenter drives; see AdPresenter.attachView.
 */
public interface BaseView {
}
