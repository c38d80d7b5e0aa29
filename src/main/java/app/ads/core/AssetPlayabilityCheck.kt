/*
 * Checks whether a cached media asset can be played by resolving its file path from the owner's
 * disk cache and passing it to the shared playability checker.
 */
package app.ads.core

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.HyprErrorType

class AssetPlayabilityCheck(
    private val owner: CacheCoroutineScope,
    private val assetKey: String,
) {

    suspend fun isPlayable(): Boolean {
        val mediaFile = owner.diskLruCacheHelper.getPath(assetKey, owner.context)
        val playableStatus = MediaPlayabilityChecker.instance.canPlayMedia(mediaFile)

        // Only an unplayable asset is logged and reported to the owner's error logger; a playable
        // one returns true silently.
        if (!playableStatus) {
            val message = "Video NOT playable with " + "asset key: $assetKey"
            DraraTixLog.e(message)
            owner.clientErrorController.logMessage(
                HyprErrorType.HYPRErrorTypeVastCachingAssetError,
                message,
                4
            )
        }
        return playableStatus
    }
}
