/*
 * Holds everything a required-information presenter needs and, on each createPresenter call,
 * builds a fresh PresentationScope from it. Each presenter therefore receives the same listener,
 * image cache, device data, preloaded VAST data, UI components, required-information list and
 * coroutine scope.
 */
package app.actions

import ad.model.RequiredInfo
import ad.model.UiComponents
import app.ads.core.ImageCacheManager
import app.presentation.PresenterActions
import app.text2.DeviceInfoCollector
import app.text2.PreloadedVastData
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import kotlinx.coroutines.CoroutineScope

internal class RequiredInformationViewFactory(
    private val activityResultListener: PresenterActions,
    private val imageCacheManager: ImageCacheManager,
    private val platformData: DeviceInfoCollector,
    private val preloadedVastData: PreloadedVastData,
    private val uiComponents: UiComponents,
    private val requiredInformation: List<RequiredInfo>,
    private val scope: CoroutineScope,
) : RequiredInfoViewFactory {
    override fun createPresenter(activity: DraraTixRequiredInformationActivity): PresentationScope {
        // The arguments follow the constructor's order and must line up with PresentationScope's
        // parameter order.
        return PresentationScope(
            activityResultListener, imageCacheManager, platformData, preloadedVastData,
            uiComponents, requiredInformation, scope
        )
    }
}
