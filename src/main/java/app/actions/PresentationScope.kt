/*
 * Holds what the action lambdas read: the result listener, image cache, device data, preloaded
 * VAST data, UI components and required info. It is also a CoroutineScope by delegating to scope,
 * so coroutines launched through it run in that scope.
 */
package app.actions

import ad.model.RequiredInfo
import ad.model.UiComponents
import app.ads.core.ImageCacheManager
import app.presentation.PresenterActions
import app.text2.DeviceInfoCollector
import app.text2.PreloadedVastData
import kotlinx.coroutines.CoroutineScope

class PresentationScope(
    val activityResultListener: PresenterActions,
    val imageCacheManager: ImageCacheManager,
    val platformData: DeviceInfoCollector,
    val preloadedVastData: PreloadedVastData,
    val uiComponents: UiComponents,
    val requiredInformation: List<RequiredInfo>,
    val scope: CoroutineScope
) : CoroutineScope by scope
