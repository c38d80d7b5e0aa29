package ad.model

import java.io.Serializable

/**
 * Helper class to model the information needed to present a cancel dialog to a user.
 */

class CancellationDialog(
    val messageText: String,
    val exitText: String,
    val continueText: String
) : Serializable
