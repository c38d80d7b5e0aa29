/*
 * Presenter contract bound to one view type T, with lifecycle events and an ad id; attachView
 * accepts null.
 */
package ad.events;

import presenter.LifecycleEventListener;

import app.presentation.AdIdentifiable;

import org.jetbrains.annotations.Nullable;

public interface AdPresenter<T extends BaseView> extends LifecycleEventListener, AdIdentifiable {
    void attachView(@Nullable T view);

    void detachView();
}
