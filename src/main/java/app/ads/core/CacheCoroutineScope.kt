/*
 * Bundles the context, error logger, request service and file store shared by caching steps, and
 * delegates coroutine scope behavior to scope.
 */
package app.ads.core

import android.content.Context
import app.event.ErrorLogger
import ad.cache.FileStore
import kotlinx.coroutines.CoroutineScope
import network.RequestService

class CacheCoroutineScope(
    val context: Context,
    val clientErrorController: ErrorLogger,
    val networkRequestController: RequestService,
    val diskLruCacheHelper: FileStore,
    val scope: CoroutineScope
) : CoroutineScope by scope
