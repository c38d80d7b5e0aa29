/*
 * Shows a screen saying no ad is available and reports a false result to the presenter from a
 * static factory. onCreate gets the presenter and closes at once if none can be made or if the
 * activity is being recreated. Otherwise it fills the title from the presenter's no-ad UI
 * settings. The backPressed flag is shared by onBackPressed, the recreation path and onDestroy, so
 * once a result has been sent, onDestroy does not send it again.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.actions.ActivityFactories
import app.actions.ResultDispatcher
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.MainScope

/**
 * Activity to show a no offer available screen when there are no ads available to show
 */
internal class DraraTixNoOffersActivity : AppCompatActivity() {
    private var controller: ResultDispatcher? = null
    private val coroutineScope = MainScope()
    private lateinit var titleView: TextView
    /**
     * Set as soon as a result has been dispatched; onDestroy checks it to avoid sending a second
     * result.
     */
    private var backPressed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the factory is missing or returns null, controller stays null, so no result is sent
        // here or later in onDestroy.
        ActivityFactories.noOffersFactory?.createPresenter(this)?.let { controller = it } ?: run {
            DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixNoOffersActivity.")
            finish()
            return
        }
        // A non-null bundle means the system recreated the activity; the screen is not shown again
        // and the ad counts as cancelled.
        if (savedInstanceState != null) {
            DraraTixLog.d("Cancelling ad because activity was destroyed.")
            // Reported here, so onDestroy sends no second result.
            backPressed = true
            controller?.dispatchResult(false)
            finish()
            return
        }
        setContentView(R.layout.draratix_no_ad)
        val closeButton = findViewById<ImageView>(R.id.draratix_close_button)
        closeButton.setOnClickListener { onBackPressed() }
        titleView = findViewById(R.id.draratix_no_ad_title)
        // If the presenter has no no-ad settings, the title keeps the values from the layout.
        controller?.uiComponents?.noAd?.let { uiComponent ->
            titleView.text = uiComponent.title
            // Parse the color string, retrying with a full alpha prefix if it is not valid as is
            val alpha = 1.0f
            // If both parses fail, this 0 is applied, and color 0 is fully transparent.
            var titleColor = 0
            try {
                // Any leading '#' is removed and one is added back, so "FF0000" and "#FF0000" both
                // parse as red.
                titleColor = Color.parseColor("#" + uiComponent.titleColor.removePrefix("#"))
            } catch (e: IllegalArgumentException) {
                try {
                    // With alpha 1.0f, 255 becomes hex "ff", so the retry parses "#ff" followed by
                    // the raw, unstripped value.
                    titleColor = Color.parseColor(
                        "#" + Integer.toHexString((255 * alpha).toInt()) + uiComponent.titleColor
                    )
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.d(e.localizedMessage)
                }
            }
            titleView.setTextColor(titleColor)
            // The TextView textSize setter reads this number in scaled pixels (sp).
            titleView.textSize = uiComponent.titleSize.toFloat()
        }
    }

    /**
     * The close button also leads here; the flag is set before dispatching so onDestroy will not
     * repeat the result.
     */
    override fun onBackPressed() {
        backPressed = true
        controller?.dispatchResult(false)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Covers destruction without a back press, so a result is still sent once.
        if (!backPressed) {
            controller?.dispatchResult(false)
        }
        super.onDestroy()
    }
}
