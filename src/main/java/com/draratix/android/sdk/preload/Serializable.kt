/*
 * Contract for types that write themselves out as a JSONObject.
 */
package com.draratix.android.sdk.preload

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
internal interface Serializable {
    fun serialize(): JSONObject
}
