package ad.model

/**
 * A [ValidatedInput] represents info that can be retrieved by title, with a hint,
 * length limits and a message for invalid answers.
 *
 * @property requiredInfo The wrapped [RequiredInfo].
 * @property hint
 * @property minLength
 * @property maxLength
 * @property invalidAnswerMsg
 * @constructor Creates a [ValidatedInput].
 */

class ValidatedInput constructor(
    val requiredInfo: RequiredInfo,
    val hint: String,
    val minLength: Int,
    val maxLength: Int,
    val invalidAnswerMsg: String
) : RequiredInfo by requiredInfo
