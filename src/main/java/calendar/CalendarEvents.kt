/*
 * Turns a JSON calendar-event description into an Android calendar insert intent and launches it.
 * parseEvent reads the JSON into an AdInfo, checks it, and builds a map from intent extra names to
 * Long, Int or String values. addToCalendar copies that map onto an ACTION_INSERT intent and
 * starts the activity. The start, end and recurrence-expiry strings are turned into instants by
 * parseDate, which tries a fixed list of ISO-8601-style patterns in UTC. A recurrence becomes an
 * RFC 5545 RRULE string, and rejected input surfaces as IllegalArgumentException, which
 * addToCalendar turns into a false return.
 */
package calendar

import ad.model.AdInfo
import ad.model.CalendarRepeatRule
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract.Events
import app.ads.core.OperationResult
import app.ads.core.getStringOrNull
import com.draratix.android.sdk.utility.DraraTixLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state: each call parses its input from scratch, and the shared pattern list and
 * parseDate live in the companion object.
 */
class CalendarEvents {

    /**
     * Parses the event JSON and opens the calendar app with an insert intent carrying its details.
     * Returns false when no calendar app is available or the event cannot be used.
     */
    fun addToCalendar(calEventString: String, context: Context): Boolean {
        try {
            // Parsing runs first, so a malformed event throws before any intent is built and is
            // reported through the IllegalArgumentException handler below.
            val params = parseEvent(calEventString)
            val calIntent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
            // bundle up values to send to intent
            params.forEach { entry ->
                when (entry.value) {
                    is Long -> {
                        calIntent.putExtra(entry.key, entry.value as Long)
                    }
                    is Int -> {
                        calIntent.putExtra(entry.key, entry.value as Int)
                    }
                    else -> {
                        calIntent.putExtra(entry.key, entry.value as String)
                    }
                }

            }

            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            calIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(calIntent)
            return true
        } catch (ex: ActivityNotFoundException) {
            DraraTixLog.d("Calendar app not installed.")
        } catch (ex: IllegalArgumentException) {
            DraraTixLog.d("Invalid params for calendar event.")
        } catch (ex: Exception) {
            // Catches any other runtime error from parsing or launching, so the caller sees false
            // instead of an exception.
            DraraTixLog.d("Error creating calendar event.")
        }
        return false
    }

    /**
     * Converts the event JSON into the extras of a calendar insert intent ("title", "beginTime",
     * "endTime", "eventLocation", "description", "availability" and "rrule").
     * Throws IllegalArgumentException when the event is missing fields or holds malformed values.
     */
    @Suppress("ComplexMethod")
    fun parseEvent(calEventString: String) : MutableMap<String, Any> {
        // Stage one maps the raw JSON fields onto an AdInfo, wrapped in an OperationResult so that
        // both a JSON syntax error and a bad recurrence end up as a Failure.
        val eventResult: OperationResult<AdInfo> = try {
            run parse@{
                val eventObject = JSONObject(calEventString)
                val eventId = eventObject.getStringOrNull("id")
                val eventDescription = eventObject.getStringOrNull("description")
                val eventLocation = eventObject.getStringOrNull("location")
                val eventSummary = eventObject.getStringOrNull("summary")
                val eventStart = eventObject.getStringOrNull("start")
                val eventEnd = eventObject.getStringOrNull("end")
                val eventStatus = eventObject.getStringOrNull("status")
                val eventTransparency = eventObject.getStringOrNull("transparency")

                // A recurrence is parsed only when the key is present. Otherwise the rule stays
                // null and no rrule extra is produced later.
                val recurrenceRule = if (eventObject.has("recurrence")) {
                    val repeatRule = CalendarRepeatRule.fromJson(eventObject.getStringOrNull("recurrence"))

                    when (repeatRule) {
                        is OperationResult.Success -> {
                            repeatRule.value
                        }

                        is OperationResult.Failure ->
                            return@parse OperationResult.Failure("Exception parsing repeat rule.", 0, null)
                    }
                } else {
                    null
                }
                OperationResult.Success(
                    AdInfo(
                        eventId,
                        eventDescription,
                        eventLocation,
                        eventSummary,
                        eventStart,
                        eventEnd,
                        eventStatus,
                        eventTransparency,
                        recurrenceRule
                    )
                )
            }
        } catch (exception: JSONException) {
            // Thrown when the input is not a JSON object, for example an empty string or a bare
            // array.
            OperationResult.Failure("Exception parsing calendar event.", 0, exception)
        }

        // Stage two starts here: any Failure stops parsing with IllegalArgumentException, which
        // addToCalendar catches and answers with false.
        val adInfo: AdInfo = if (eventResult is OperationResult.Success) {
            eventResult.value
        } else {
            DraraTixLog.e("Unable to parse calendar event")
            throw IllegalArgumentException("Unable to parse calendar event")
        }

        val calEventMap = HashMap<String, Any>()
        adInfo.let { ad ->

            // the event description is shown as the calendar title, the summary as its description
            val title = ad.description
            val description = ad.summary
            val start = ad.start
            val end = ad.end
            val location = ad.location
            val transparency = ad.transparency


            // Title and start are the only required fields. Location, description, end,
            // transparency and recurrence are added only when non-null.
            if (null == title || null == start) {
                throw IllegalArgumentException("missing description or start fields")
            }

            val calFormattedStartDate : Date?
            val calFormattedEndDate: Date?

            calEventMap["title"] = title // intent calls this title

            // An empty start string is rejected just as a null one is, because no date pattern can
            // match it.
            if (start.isNotEmpty()) {
                calFormattedStartDate = parseDate(start)
                if (calFormattedStartDate == null) {
                    throw IllegalArgumentException("calendar start time is malformed")
                }

                // Stored as epoch milliseconds (Long), which is the type the calendar insert
                // intent expects for its time extras.
                calEventMap["beginTime"] = calFormattedStartDate.time
            } else {
                throw IllegalArgumentException("calendar start is null")
            }


            // A null or empty end is skipped, leaving the end time to the calendar app. A
            // non-empty end that matches no pattern is rejected.
            if (null != end && end.isNotEmpty()) {
                calFormattedEndDate = parseDate(end)
                if (calFormattedEndDate == null) {
                    throw IllegalArgumentException("calendar end time is malformed")
                }

                calEventMap["endTime"] = calFormattedEndDate.time
            }


            location?.let {
                calEventMap["eventLocation"] = location
            }

            description?.let {
                calEventMap["description"] = description
            }



            transparency?.let {
                // Only the exact lowercase string "transparent" marks the event as free. Any other
                // non-null value, such as "opaque", marks it busy.
                calEventMap["availability"] = if (it == "transparent") Events.AVAILABILITY_FREE else Events.AVAILABILITY_BUSY
            }

            ad.repeatRule?.let { rule ->
                val rruleBuilder = StringBuilder()

                // A non-positive interval is mapped to the sentinel -1, and the INTERVAL part is
                // then omitted. For example, interval 0 gives "FREQ=DAILY;" and interval 2 gives
                // "FREQ=DAILY;INTERVAL=2;".
                rule.frequency?.let { frequency ->
                    val interval: Short = if (rule.interval > 0) rule.interval else -1
                    when (frequency) {
                        "daily" -> {
                            rruleBuilder.append("FREQ=DAILY;")
                            if (interval != (-1).toShort()) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }
                        }

                        "weekly" -> {
                            // Weekly rules require at least one weekday. For example, interval 2
                            // and days [1, 3] give "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
                            rruleBuilder.append("FREQ=WEEKLY;")
                            // append interval if present
                            if (interval != (-1).toShort()) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }

                            val daysInWeek = rule.daysInWeek

                            if (daysInWeek.isEmpty()) {
                                throw IllegalArgumentException("invalid daysInWeek")
                            }

                            if (daysInWeek.isEmpty()) {
                                throw IllegalArgumentException("must have "
                                        + "at least 1 day of the week")
                            }

                            val daysStr = daysInWeek.joinToString(",") {  day ->
                                when (day.toInt()) {
                                    0 -> "SU"
                                    1 -> "MO"
                                    2 -> "TU"
                                    3 -> "WE"
                                    4 -> "TH"
                                    5 -> "FR"
                                    6 -> "SA"
                                    else -> throw IllegalArgumentException(
                                        "invalid day of the week: $day"
                                    )
                                }
                            }

                            rruleBuilder.append("BYDAY=$daysStr;")
                        }

                        "monthly" -> {
                            // Monthly rules require at least one day. Negative days count back
                            // from the month's end, so days [-1, 15] give "BYMONTHDAY=-1,15;".
                            rruleBuilder.append("FREQ=MONTHLY;")
                            if (interval != (-1).toShort()) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }

                            val daysInMonth = rule.daysInMonth

                            if (daysInMonth.isEmpty()) {
                                throw IllegalArgumentException("invalid daysInMonth")
                            }

                            if (daysInMonth.isEmpty()) {
                                throw IllegalArgumentException("must have "
                                        + "at least 1 day of the month")
                            }

                            val monthDaysStr = daysInMonth.joinToString(",") {
                                    // Accepted values run from -30 to 31 with 0 excluded. The
                                    // bounds are asymmetric: -31 is rejected but 31 passes.
                                    day -> if (day == 0.toShort() || day <= -31 || day > 31) {
                                throw IllegalArgumentException(
                                    "invalid day of the month: $day"
                                )
                            }
                                day.toString()
                            }
                            rruleBuilder.append("BYMONTHDAY=${monthDaysStr};")
                        }

                        "yearly" -> {
                            // For yearly rules, both BYYEARDAY and BYMONTH are optional, so a rule
                            // with neither list yields just "FREQ=YEARLY;" plus any INTERVAL.
                            rruleBuilder.append("FREQ=YEARLY;")

                            if (interval != (-1).toShort()) {
                                rruleBuilder.append("INTERVAL=${interval};")
                            }

                            val daysInYear = rule.daysInYear

                            if (daysInYear.isNotEmpty()) {
                                if (daysInYear.isEmpty()) {
                                    throw IllegalArgumentException("must have "
                                            + "at least 1 day of the year")
                                }

                                val yearDaysStr = daysInYear.joinToString(",") {  day ->
                                    if (day == 0.toShort() || day <= -366 || day > 366) {
                                        throw IllegalArgumentException(
                                            "invalid day of the year: $day"
                                        )
                                    }
                                    day.toString()
                                }

                                rruleBuilder.append("BYYEARDAY=${yearDaysStr};")
                            }

                            val monthsInYear = rule.monthsInYear

                            if (monthsInYear.isNotEmpty()) {
                                if (monthsInYear.isEmpty()) {
                                    throw IllegalArgumentException("must have "
                                            + "at least 1 month of the year")
                                }

                                val yearMonthsStr = monthsInYear.joinToString(",") {  month ->
                                    if (month < 1 || month > 12) {
                                        throw IllegalArgumentException(
                                            "invalid month of the year: $month"
                                        )
                                    }
                                    month.toString()
                                }

                                rruleBuilder.append("BYMONTH=${yearMonthsStr};")
                            }
                        }
                        else -> throw IllegalArgumentException(
                            "unsupported frequency: $frequency"
                        )
                    }

                    // The expiry is read for every frequency branch that reaches this point and is
                    // appended last, after the frequency-specific parts.
                    val expires = rule.expires

                    expires?.let {
                        val expDate = parseDate(it)!!

                        val expirationTime: String? = try {
                            // UNTIL is written in the compact UTC form, digits then 'T' then time
                            // then a literal Z, whatever zone the expiry was given in. parseDate
                            // has already converted it to an absolute instant.
                            val dtFmt = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }
                            dtFmt.format(expDate)
                        } catch (e: Exception) {
                            DraraTixLog.e(e.message.toString())
                            null
                        }

                        if (expirationTime == null) {
                            throw IllegalArgumentException("calendar recurrence expiration time is malformed")
                        }

                        rruleBuilder.append("UNTIL=$expirationTime;")
                    }
                }

                // The builder keeps its trailing semicolon, so a daily rule with interval 2 is
                // stored as "FREQ=DAILY;INTERVAL=2;".
                calEventMap["rrule"] = rruleBuilder.toString()
            }
        }
        return calEventMap
    }

    companion object {
        /**
         * Order matters because SimpleDateFormat.parse(String) accepts a match on a leading prefix
         * and ignores trailing text. Patterns with a zone (X or Z) and with seconds or
         * milliseconds are listed before shorter zoneless ones. Otherwise a string ending in
         * ":05Z" could match "HH:mm" first and lose its seconds and offset.
         */
        val dateFormats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",
            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",
            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )

        // tries each known format in UTC and returns the first successful parse
        fun parseDate(dateString: String) : Date? {
            // Each pattern gets a fresh SimpleDateFormat because instances are not thread-safe and
            // each one carries its own pattern.
            var date : Date? = null
            var usedFmt : String? = null

            for (fmt in dateFormats) {
                try {
                    // Zoneless patterns are read as UTC. Patterns with X or Z take the offset from
                    // the string, which overrides this time zone.
                    date = SimpleDateFormat(fmt, Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }.parse(dateString)
                } catch (e: ParseException) {
                    continue
                } catch (e: IllegalArgumentException) {
                    continue
                }

                // The first non-null result wins, so a string that several patterns accept is read
                // with the earliest one in the list.
                if (date != null) {
                    usedFmt = fmt
                    break
                }
            }

            if (date == null) {
                DraraTixLog.d("No parser for $dateString")
            } else {
                DraraTixLog.d("$dateString parsed with $usedFmt")
            }

            // Returns null when no pattern matches, including for an empty string. Callers decide
            // whether that is an error.
            return date
        }
    }
}
