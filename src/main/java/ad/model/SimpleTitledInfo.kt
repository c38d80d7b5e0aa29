package ad.model

/**
 * A [SimpleTitledInfo] represents info that can be retrieved by title.
 */

class SimpleTitledInfo constructor(
    private val title: String,
    override val name: String
) : RequiredInfo {
    /**
     * The title is returned exactly as given and is separate from name.
     */
    override fun getTitle() = title
}
