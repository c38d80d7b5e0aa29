package ad.model

import com.draratix.android.sdk.utility.DraraTixLog
import app.ads.core.OperationResult
import app.ads.core.getStringOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A [CalendarRepeatRule] describes a repeat rule for an event.
 */
class CalendarRepeatRule (
    val frequency: String?,
    val interval: Short,
    val expires: String?,
    val exceptionDates: String?,
    val daysInWeek: ShortArray,
    val daysInMonth: ShortArray,
    val daysInYear: ShortArray,
    val weeksInMonth: ShortArray,
    val monthsInYear: ShortArray
) {

    companion object RepeatRuleParser {
        /**
         * Parse a [CalendarRepeatRule] from a JSON string.
         *
         * @param jsonString    The JSON string to parse.
         * @return An instance of [OperationResult] containing the parsed [CalendarRepeatRule],
         *      or an error.
         */
        internal fun fromJson(
            jsonString: String?
        ): OperationResult<CalendarRepeatRule> {
            // A null input gives a Failure instead of throwing.
            if(jsonString == null) return OperationResult.Failure("Calendar repeat rule JSON is null", 0, null)

            return try {
                val json = JSONObject(jsonString)
                val frequency = json.getStringOrNull("frequency")
                // A missing interval reads as NaN, which converts to 0. Fractions are truncated,
                // e.g. 2.7 becomes 2, and toShort keeps only the low 16 bits, e.g. 70000 becomes
                // 4464.
                val interval = json.optDouble("interval").toInt().toShort()
                val expires = json.getStringOrNull("expires")
                val exceptionDates = json.getStringOrNull("exceptionDates")
                val daysInWeek = parseShortArray(json.optJSONArray("daysInWeek"))
                val daysInMonth = parseShortArray(json.optJSONArray("daysInMonth"))
                val daysInYear = parseShortArray(json.optJSONArray("daysInYear"))
                val weeksInMonth = parseShortArray(json.optJSONArray("weeksInMonth"))
                val monthsInYear = parseShortArray(json.optJSONArray("monthsInYear"))

                OperationResult.Success(
                    CalendarRepeatRule(
                        frequency, interval, expires, exceptionDates, daysInWeek,
                        daysInMonth, daysInYear, weeksInMonth, monthsInYear
                    )
                )
            } catch (e: JSONException) {
                // Only JSONException is caught here.
                OperationResult.Failure("Exception parsing calendar repeat rule.", 0, e)
            }
        }

        /**
         * Parse a short array from a JSONArray.
         *
         * @param array The array of numbers to parse.
         * @return The parsed array or empty if parsing failed.
         */
        fun parseShortArray(array: JSONArray?): ShortArray {
            // A missing array gives an empty result rather than a failure.
            if (array == null) {
                return shortArrayOf()
            }
            return try {
                // Each element is truncated like interval. A single non-numeric element empties
                // the whole array.
                ShortArray(array.length()) {
                    array.getDouble(it).toInt().toShort()
                }
            } catch (e: JSONException) {
                DraraTixLog.e("Exception parsing JSON array")
                return shortArrayOf()
            }
        }

    }
}
