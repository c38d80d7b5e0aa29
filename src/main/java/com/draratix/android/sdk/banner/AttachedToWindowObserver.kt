/*
 * Forwards each assignment of the banner view's window-attachment flag to its presenter as
 * visibility, starting from the given initial state.
 */
package com.draratix.android.sdk.banner

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AttachedToWindowObserver(
    initialAttachedState: Boolean,
    private val parent: DraraTixBannerView
) : ObservableProperty<Boolean>(initialAttachedState)  {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean
    ) {
        // Runs on every set, even with an unchanged value; with no presenter yet, loadAd later
        // passes the flag itself.
        parent.presenter?.setVisible(newValue)
    }
}
