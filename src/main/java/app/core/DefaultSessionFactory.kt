/*
 * Builds a new DraraTixController on each call, handing it the application context instead of the
 * given context, along with the ids and consent status.
 */
package app.core

import android.content.Context
import com.draratix.android.sdk.consent.ConsentStatus

internal class DefaultSessionFactory : SessionFactory {
    override fun createSession(
        context: Context,
        distributorId: String,
        userId: String,
        consentStatus: ConsentStatus,
    ): DraraTixController {
        return DraraTixController(
            context.applicationContext,
            distributorId,
            userId,
            consentStatus
        )
    }
}
