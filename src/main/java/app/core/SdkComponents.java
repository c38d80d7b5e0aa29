/*
 * Declares the SDK's shared services as getters, all non-null except the open measurement bridge,
 * which is also the only one with a setter. The three create methods combine such services with
 * values for one ad or screen to build factories: createBridge takes an ad, placement, flows and
 * trackers, createRequiredInfoViewFactory takes cached images, device data and preloaded VAST data
 * with the required information list, and createNoOffersPresenterFactory needs only a listener and
 * UI components.
 */
package app.core;

import android.content.Context;

import app.actions.NoOffersPresenterFactory;
import app.actions.OfferViewerControllerFactory;
import app.actions.RequiredInfoViewFactory;

import ad.cache.AssetManager;
import ad.cache.AssetRemover;
import ad.cache.MraidController;
import ad.cache.PreloadController;

import ad.model.Ad;
import ad.model.RequiredInfo;
import ad.model.UiComponents;

import app.ads.core.LoggerScriptLoader;
import app.ads.core.ImageCacheManager;

import app.compare.BiddingSession;

import app.consent.ConsentStore;

import app.event.ErrorLogger;
import app.event.EventRecorder;
import app.event.EventSink;

import app.flow.FlowRepository;

import app.js.JsEngine;

import app.measurement.WebViewBridge;

import app.powersave.AdLifecycleObserver;

import app.presentation.PresentationStatusProvider;
import app.presentation.PresenterActions;
import app.presentation.ViewModelFactory;

import app.text2.DeviceInfoCollector;
import app.text2.PreloadedVastData;

import com.draratix.android.sdk.assert_.ThreadAssert;
import com.draratix.android.sdk.consent.ConsentStatus;

import app.flow.TrampolineEvent;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.SharedFlow;

import network.ListenerRegistry;
import network.RequestService;

import initialization.InitializationController;

import ads.PlacementRepository;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SdkComponents {

	@NotNull
	Context getApplicationContext();

	@NotNull
	String getDistributorId();

	@NotNull
	String getUserId();

	@NotNull
	CoroutineScope getScope();

	@NotNull
	RequestService getNetworkController();

	@NotNull
	DeviceInfoCollector getPlatformData();

	@NotNull
	LoggerScriptLoader getConsoleLog();

	@NotNull
	JsEngine getJsEngine();

	@NotNull
	ErrorLogger getClientErrorController();

	@NotNull
	AdLifecycleObserver getPowerSaveModeListener();

	@NotNull
	AssetManager getCacheController();

	@NotNull
	PreloadedVastData getPreloadedVastData();

	@NotNull
	InitializationController getInitializationController();

	@NotNull
	MraidController getMraidController();

	/**
	 * Consent is also reachable through getConsentStore, whose store has its own getStatus and
	 * setStatus; the interface does not tie the two values together.
	 */
	@NotNull
	ConsentStatus getConsentStatus();

	@NotNull
	ConsentStore getConsentStore();

	/**
	 * Returns the AsyncRepository whose suspend methods write, read and delete the stored JS.
	 */
	@NotNull
	AsyncRepository getStorageHelper();

	@NotNull
	EventRecorder getEventController();

	@NotNull
	PlacementRepository getPlacementController();

	@NotNull
	ImageCacheManager getImageCacheManager();

	@NotNull
	PreloadController getPreloadController();

	@NotNull
	UpdateController getUpdateController();

	/**
	 * The only nullable getter in the interface, so callers must check for null before use.
	 */
	@Nullable
	WebViewBridge getOpenMeasurementController();

	/**
	 * Pairs with the getter above and accepts null.
	 */
	void setOpenMeasurementController(@Nullable WebViewBridge bridge);

	/**
	 * Returns a ListenerRegistry, the same type ExtendedSdkComponents exposes as
	 * getNetworkConnectionMonitor.
	 */
	@NotNull
	ListenerRegistry getConnectivityMonitor();

	@NotNull
	ThreadAssert getThreadAssert();

	@NotNull
	BiddingSession getBiddingController();

	@NotNull
	AssetRemover getAssetRemover();

	/**
	 * Returns the FlowRepository, whose per-placement shared flows carry offer, message, banner
	 * and browser events.
	 */
	@NotNull
	FlowRepository getEventBus();

	@NotNull
	ViewModelFactory getViewModelFactory();

	/**
	 * The first parameter is itself an SdkComponents, so callers may pass this or another
	 * instance. Only customData may be null.
	 */
	@NotNull
	OfferViewerControllerFactory createBridge(
			@NotNull SdkComponents applicationModule,
			@NotNull Ad ad,
			@NotNull PresenterActions activityResultListener,
			@Nullable String customData,
			@NotNull String placementName,
			@NotNull String catalogFrameParams,
			@NotNull SharedFlow<? extends TrampolineEvent> trampolineFlow,
			@NotNull EventSink adProgressTracking,
			@NotNull PresentationStatusProvider adStateTracker
	);

	@NotNull
	NoOffersPresenterFactory createNoOffersPresenterFactory(
			@NotNull PresenterActions activityResultListener,
			@NotNull UiComponents uiComponents
	);

	/**
	 * requiredInformation takes a list of any RequiredInfo subtype, and every argument must be non-null.
	 */
	@NotNull
	RequiredInfoViewFactory createRequiredInfoViewFactory(
			@NotNull PresenterActions activityResultListener,
			@NotNull ImageCacheManager imageCacheManager,
			@NotNull DeviceInfoCollector platformData,
			@NotNull PreloadedVastData preloadedVastData,
			@NotNull UiComponents uiComponents,
			@NotNull List<? extends RequiredInfo> requiredInformation
	);
}
