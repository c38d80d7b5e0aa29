package ad.model

/**
 * A [SimpleTitledInfo] represents info that can be retrieved by title.
 */

class SimpleTitledInfo constructor(
    override val title: String,
    override val name: String
) : RequiredInfo {
    /**
     * The title is kept exactly as given and is separate from name.
     */
}
