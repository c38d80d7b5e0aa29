/*
 * Contract for rebuilding a T from a JSON string, with an AssetManager.
 */
package com.draratix.android.sdk.preload

import androidx.annotation.Keep
import ad.cache.AssetManager

@Keep
internal interface Deserializable<T> {
    fun deserialize(jsonString: String, cacheManager: AssetManager): T
}
