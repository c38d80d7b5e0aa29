/*
 * Extends SdkComponents with the values tied to one ad being shown: the ad, its placement name,
 * custom data, catalog frame params, result listener, trampoline flow, progress sink and state
 * tracker, plus load status, connectivity, dialog and video tracking helpers.
 */
package app.core;

import ad.model.Ad;

import app.ads.core.ErrorDialog;

import app.event.EventSink;

import app.presentation.PresentationStatusProvider;
import app.presentation.PresenterActions;

import app.timer.LoadStatusFactory;
import app.timer.VideoEventDispatcher;

import app.flow.TrampolineEvent;

import kotlinx.coroutines.flow.SharedFlow;

import network.ListenerRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtendedSdkComponents extends SdkComponents {

	@NotNull
	Ad getAd();

	@NotNull
	PresenterActions getActivityResultListener();

	/**
	 * The only nullable getter here, matching the nullable customData parameter of createBridge.
	 */
	@Nullable
	String getCustomData();

	@NotNull
	String getPlacementName();

	@NotNull
	String getCatalogFrameParams();

	@NotNull
	LoadStatusFactory getLoadStatusFactory();

	@NotNull
	SharedFlow<TrampolineEvent> getTrampolineFlow();

	@NotNull
	EventSink getAdProgressTracking();

	@NotNull
	ListenerRegistry getNetworkConnectionMonitor();

	@NotNull
	ErrorDialog getInternetConnectionDialog();

	@NotNull
	VideoEventDispatcher getVideoTrackingDelegate();

	@NotNull
	PresentationStatusProvider getAdStateTracker();
}
