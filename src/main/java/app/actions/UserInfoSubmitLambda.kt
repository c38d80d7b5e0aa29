/*
 * Turns the submitted user info map into a query-parameter message and reports it to the listener
 * as completed.
 */
package app.actions

import app.text2.NamedQueryParameter
import app.text2.QueryParameterSet
import app.text2.UserInfoParameters

class UserInfoSubmitLambda(
    private val parameters: Map<String, String>,
    private val presentationScope: PresentationScope
) {

    suspend operator fun invoke() {
        // Merges the submitted fields with the scope's device data, its preloaded VAST data and a
        // fixed "userInfoSubmission" name parameter.
        val queryParameters = QueryParameterSet(
            *arrayOf(
                UserInfoParameters(parameters),
                presentationScope.platformData,
                presentationScope.preloadedVastData,
                NamedQueryParameter("userInfoSubmission")
            )
        )
        // The message sent to the listener is the string form of whatever getParameters returns.
        val message = queryParameters.getParameters().toString()
        presentationScope.activityResultListener.onRequiredInfoCompleted(message)
    }
}
