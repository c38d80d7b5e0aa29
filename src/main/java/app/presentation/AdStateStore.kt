/*
 * Holds the current AdState, starting as not presenting, reports its status string and logs each
 * change.
 */
package app.presentation

import com.draratix.android.sdk.utility.DraraTixLog

/** Keeps track of the current ad state. */
internal class AdStateStore : PresentationStatusProvider {
    /**
     * Replaced only by setAdState.
     */
    private var adState: AdState = AdState.NotPresentingState

    override fun getPresentationStatus(): String = adState.status

    override fun setAdState(adState: AdState) {
        this.adState = adState

        DraraTixLog.d("Ad State set to:  ${adState.status}")
    }
}
