package app.core

/**
 * Hears what the init answer tells the session besides its result.
 */
interface InitializationDelegator {
    fun onSharingEndpointReceived(sharingEndpoint: String)

    fun onCompletionEndpointReceived(completionEndpoint: String)

    fun onDurationUpdateEndpointReceived(durationUpdateEndpoint: String)

    fun onInitializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String)
}
