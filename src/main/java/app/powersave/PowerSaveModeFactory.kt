/*
 * Creates the default power-save-mode listener from a context, power manager and coroutine scope.
 * It returns the listener as an AdLifecycleObserver, so callers see only that type.
 */
package app.powersave

import android.content.Context
import android.os.PowerManager
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

object PowerSaveModeFactory {

    fun createPowerSaveModeListener(
        context: Context,
        powerManager: PowerManager,
        scope: CoroutineScope
    ): AdLifecycleObserver {
        return DefaultPowerSaveModeListener(
            context,
            powerManager,
            scope
        )
    }

}
