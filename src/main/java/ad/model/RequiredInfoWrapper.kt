package ad.model

/**
 * A [RequiredInfo] wrapper.
 *
 * @property requiredInfo The wrapped [RequiredInfo].
 * @constructor Creates a [RequiredInfo] wrapper.
 */

class RequiredInfoWrapper constructor(
    val requiredInfo: RequiredInfo
) : RequiredInfo by requiredInfo
