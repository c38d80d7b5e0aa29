/*
 * Describes a question the user must answer and turns its JSON description into one of three
 * answer kinds. The parser reads the case-sensitive "Type" field and builds a date, single-select
 * or bounded-number model around a titled core. It reports any parsing problem as a failure result
 * instead of throwing.
 */
package ad.model

import app.ads.core.OperationResult
import org.json.JSONObject

interface RequiredInfo {
    val name: String

    val title: String

    enum class RequiredInfoType {
        Date, SingleSelectSet, NaturalNumber
    }

    object RequiredInfoParser {

        private const val DEFAULT = 0

        /**
         * Every type requires Title and Name; a missing one, malformed JSON or an unknown Type
         * makes getString or valueOf throw, which lands in the catch below.
         */
        fun parse(jsonString: String): OperationResult<RequiredInfo> {
            return try {
                val json = JSONObject(jsonString)
                val info = when (RequiredInfoType.valueOf(json.getString("Type"))) {
                    RequiredInfoType.Date -> {
                        val title = json.getString("Title")
                        val name = json.getString("Name")
                        RequiredInfoWrapper(SimpleTitledInfo(title, name))
                    }
                    RequiredInfoType.SingleSelectSet -> {
                        val title = json.getString("Title")
                        val name = json.getString("Name")
                        val values = mutableListOf<ChoiceValue>()
                        // Values is optional, so an absent array gives an empty option list; each
                        // element must be an object with Label and Value, or the whole parse
                        // fails.
                        json.optJSONArray("Values")?.let { array ->
                            for (i in 0 until array.length()) {
                                val valueJson = JSONObject(array.get(i).toString())
                                val label = valueJson.getString("Label")
                                val value = valueJson.getString("Value")
                                values.add(
                                    ChoiceValue(
                                        label,
                                        value
                                    )
                                )
                            }
                        }

                        SingleSelectInfo(SimpleTitledInfo(title, name), values)
                    }
                    RequiredInfoType.NaturalNumber -> {
                        val title = json.getString("Title")
                        val name = json.getString("Name")
                        // Unlike Title and Name, these keys are lowercase and optional.
                        val hint = json.optString(
                            "hint",
                            "-"
                        )
                        // Bounds default to 0 and 199, and the default message embeds the resolved
                        // bounds, so {"min":18} gives "Please enter a number between 18 and 199."
                        val min = json.optInt("min", DEFAULT)
                        val max = json.optInt("max", 199)
                        val invalidAnswerMesssage = json.optString(
                            "invalid_answer_message",
                            "Please enter a number between $min and $max."
                        )

                        ValidatedInput(SimpleTitledInfo(title, name), hint, min, max, invalidAnswerMesssage)
                    }
                }

                OperationResult.Success(info)
            } catch (e: Exception) {
                OperationResult.Failure("Exception parsing required information.", 0, e)
            }
        }
    }
}
