/*
 * Adds a list of choices to a wrapped question, forwarding its name and title on each read.
 */
package ad.model

class SingleSelectInfo(private val requiredInfo: RequiredInfo, val values: List<ChoiceValue>): RequiredInfo {

    override val name: String
        get() {
            return requiredInfo.name
        }

    override val title: String
        get() {
            return requiredInfo.title
        }

}
