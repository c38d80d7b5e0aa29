package ad.events;

import presenter.StringCallback;

import app.presentation.AdIdentifiable;

import org.jetbrains.annotations.Nullable;

/**
 * attachView accepts null; detachView takes nothing and unbinds the view.
 */
public interface AdPresenter<T extends BaseView> extends StringCallback, AdIdentifiable {
    void attachView(@Nullable T view);

    void detachView();
}
