package app.presentation

import app.core.SdkComponents

/**
 * The presentation controller of a session, on the session's shared services.
 */
internal fun PresentationController(
    applicationModule: SdkComponents,
    presentationDelegator: PlacementProvider
): PresentationController = DefaultPresentationController(
    applicationModule,
    applicationModule.userId,
    applicationModule.clientErrorController,
    applicationModule.applicationContext,
    applicationModule.jsEngine,
    presentationDelegator,
    applicationModule.platformData,
    applicationModule.powerSaveModeListener,
    applicationModule.threadAssert,
    applicationModule.scope,
    AdStateStore()
)
