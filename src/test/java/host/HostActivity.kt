/*
 * Plays a minimal host app: one activity that listens for initialization, rewarded placement and
 * banner events. onCreate sets a container layout and initializes the SDK. When initialization
 * completes, it prints the state and placements, loads the rewarded_web placement, and adds a
 * banner for banner_main to the container before loading it. An ad that becomes available is shown
 * at once. Every callback goes through print, which appends it to a shared companion list, so a
 * test can read what was heard and in what order.
 */
package host

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener

/**
 * A publisher's app, as short as it gets: it initializes DraraTix, lists the placements, loads and
 * shows a rewarded ad, and loads a banner, printing each callback.
 */
class HostActivity : AppCompatActivity(), DraraTixIf.DraraTixInitializationListener, RewardedPlacementListener,
    DraraTixBannerListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that AppCompat's views are built with it.
        setTheme(R.style.DraraTixTheme)
        super.onCreate(savedInstanceState)
        // The container gets a fixed id so the banner can be found and added after initialization.
        setContentView(LinearLayout(this).apply { id = CONTENT })
        DraraTix.initialize(this, "stand-in-distributor", "stand-in-user", this)
    }

    override fun initializationComplete() {
        print("initializationComplete, state ${DraraTix.initializationState}")
        DraraTix.placements.forEach { print("placement ${it.name}: ${it.type}") }
        DraraTix.getPlacement("rewarded_web").apply {
            // Inside apply, this is the placement, so the activity is named explicitly as its
            // listener.
            listener = this@HostActivity
            loadAd()
        }
        // The banner is built in code with no attributes, for the banner_main placement at the
        // banner size.
        val banner = DraraTixBannerView(this, null, "banner_main", DraraTixBannerSize.DraraTixAdSizeBanner)
        banner.listener = this
        findViewById<LinearLayout>(CONTENT).addView(banner)
        banner.loadAd()
    }

    override fun initializationFailed() = print("initializationFailed")

    override fun onAdAvailable(placement: Placement) {
        print("onAdAvailable ${placement.name}")
        // Showing from inside the available callback plays the ad as soon as it has loaded.
        placement.showAd()
    }

    override fun onAdNotAvailable(placement: Placement) = print("onAdNotAvailable ${placement.name}")
    override fun onAdExpired(placement: Placement) = print("onAdExpired ${placement.name}")
    override fun onAdCleared(placement: Placement) = print("onAdCleared ${placement.name}")
    override fun onAdStarted(placement: Placement) = print("onAdStarted ${placement.name}")
    override fun onAdClosed(placement: Placement, finished: Boolean) = print("onAdClosed ${placement.name}, finished $finished")
    override fun onAdDisplayError(placement: Placement, error: DraraTixErrors) = print("onAdDisplayError ${placement.name}: $error")
    override fun onAdRewarded(placement: Placement, rewardText: String, rewardAmount: Int) =
        print("onAdRewarded ${placement.name}: $rewardAmount $rewardText")

    override fun onAdLoaded(view: DraraTixBannerView) = print("banner onAdLoaded")
    override fun onAdFailedToLoad(view: DraraTixBannerView, error: DraraTixErrors) = print("banner onAdFailedToLoad: $error")
    override fun onAdClicked(view: DraraTixBannerView) = print("banner onAdClicked")
    override fun onAdOpened(view: DraraTixBannerView) = print("banner onAdOpened")
    override fun onAdClosed(view: DraraTixBannerView) = print("banner onAdClosed")
    override fun onAdLeftApplication(view: DraraTixBannerView) = print("banner onAdLeftApplication")

    private fun print(line: String) {
        callbacks.add(line)
        println("host: $line")
    }

    companion object {
        private const val CONTENT = 1
        /** Every callback the host heard, in order. */
        val callbacks = mutableListOf<String>()
    }
}
