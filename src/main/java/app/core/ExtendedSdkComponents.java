package app.core;

import ad.model.Ad;

import app.ads.core.ErrorDialog;

import app.event.EventSink;

import app.presentation.PresentationStatusProvider;
import app.presentation.PresenterActions;

import app.timer.LoadStatusFactory;
import app.timer.TimedLoaderScheduler;

import trampoline.TrampolineEvent;

import kotlinx.coroutines.flow.SharedFlow;

import network.ListenerRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds per-placement values to the shared components; getCustomData is the only nullable value
 * here.
 */
public interface ExtendedSdkComponents extends SdkComponents {

	@NotNull
	Ad getAdConfig();

	@NotNull
	PresenterActions getRequestConfig();

	@Nullable
	String getCustomData();

	@NotNull
	String getPlacementName();

	@NotNull
	String getUserAgent();

	@NotNull
	LoadStatusFactory getMediaState();

	/**
	 * A SharedFlow, so several collectors can observe the same events.
	 */
	@NotNull
	SharedFlow<TrampolineEvent> getStateFlow();

	@NotNull
	EventSink getEventChannel();

	@NotNull
	ListenerRegistry getCallbacks();

	@NotNull
	ErrorDialog getUiState();

	@NotNull
	TimedLoaderScheduler getSurface();

	@NotNull
	PresentationStatusProvider getSelector();
}
