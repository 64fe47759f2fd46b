/*
 * Converts dates between the app's dd/MM/yyyy display form, several ISO 8601-like string layouts
 * and epoch milliseconds, using SimpleDateFormat throughout. ISO parsing tries the millisecond 'Z'
 * layout, then the seconds 'Z' layout, then the layout without a zone, in that order, and three
 * functions repeat that chain. Each call creates its own formatters, so no formatter state is
 * shared. The quoted 'Z' is matched as plain text, and formatters built without a time zone use
 * the device default.
 */
package mt.think.loyalebasicapp.utils

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

const val DATE_FORMAT_PATTERN = "dd/MM/yyyy"
const val ISO8601_DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val ISO8601_DATE_FORMAT_PATTERN_1 = "yyyy-MM-dd'T'HH:mm:ss'Z'"
const val ISO8601_DATE_FORMAT_PATTERN_2 = "yyyy-MM-dd'T'HH:mm:SSS"


/**
 * Tries each ISO layout in turn; if the third also fails, its ParseException reaches the caller.
 */
fun getDateFromIso8601(isoDateString: String): Date {
    val sdf = SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN)
    val date = try {
        sdf.parse(isoDateString)
    } catch (e: ParseException) {
        try {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_1).parse(isoDateString)
        } catch (e2: ParseException) {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_2).parse(isoDateString)
        }
    }
    return date!!
}

/**
 * Output uses the locale of the app configuration, so day and month names follow the UI language,
 * while parsing goes through getDateFromIso8601.
 */
fun formatIsoStringAccordingToDateFormat(isoDateString: String, dateFormatPattern: String, context: Context): String {
    val locale = context.resources.configuration.locale
    val outputDateFormat = SimpleDateFormat(dateFormatPattern, locale)
    val date = getDateFromIso8601(isoDateString)
    return outputDateFormat.format(date)
}

/**
 * Parses dd/MM/yyyy as local midnight and prints it in the millisecond ISO layout, so the time
 * part is always T00:00:00.000Z.
 */
fun convertDateStringToIso8601Format(dateString: String): String {
    return SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN).format(
        SimpleDateFormat(DATE_FORMAT_PATTERN).parse(
            dateString
        )
    )
}

/**
 * Uses the same three-layout fallback as getDateFromIso8601, then reformats the result as
 * dd/MM/yyyy.
 */
fun convertIso8601ToDateFormat(isoDateString: String): String {
    val sdf = SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN)
    val sdfDate = SimpleDateFormat(DATE_FORMAT_PATTERN)
    val date = try {
        sdf.parse(isoDateString)
    } catch (e: ParseException) {
        try {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_1).parse(isoDateString)
        } catch (e2: ParseException) {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_2).parse(isoDateString)
        }
    }

    return sdfDate.format(date!!)
}

/**
 * Returns the epoch milliseconds of the parsed moment after the same fallback chain.
 */
fun convertIso8601ToMillis(isoDateString: String): Long {
    val sdf = SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN)
    val date = try {
        sdf.parse(isoDateString)
    } catch (e: ParseException) {
        try {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_1).parse(isoDateString)
        } catch (e2: ParseException) {
            SimpleDateFormat(ISO8601_DATE_FORMAT_PATTERN_2).parse(isoDateString)
        }
    }
    return date!!.time
}

fun getDateStringFromMillis(milliSec: Long): String {
    // format accepts the Long directly because DateFormat formats Number values as epoch
    // milliseconds.
    return SimpleDateFormat(DATE_FORMAT_PATTERN).format(milliSec)
}

/**
 * Drops the time of day by printing the day, month and year and parsing them back, which gives
 * local midnight of that day in milliseconds.
 */
fun getDayMonthYearTimestampFromTime(time: Long): Long {
    val date = Date(time)
    val formatYear = SimpleDateFormat("yyyy")
    val formatMonth = SimpleDateFormat("MM")
    val formatDay = SimpleDateFormat("dd")
    val year: String = formatYear.format(date)
    val month: String = formatMonth.format(date)
    val day = formatDay.format(date)
    return SimpleDateFormat(DATE_FORMAT_PATTERN).parse("$day/$month/$year")!!.time
}

/**
 * Follows the same round trip without the day, so the result is local midnight on the first of
 * that month.
 */
fun getMonthYearTimestampFromTime(time: Long): Long {
    val date = Date(time)
    val formatYear = SimpleDateFormat("yyyy")
    val formatMonth = SimpleDateFormat("MM")
    val year: String = formatYear.format(date)
    val month: String = formatMonth.format(date)
    return SimpleDateFormat("MM/yyyy").parse("$month/$year")!!.time
}

/**
 * The pattern gives the full weekday name, a comma with no space after it, then the two-digit day,
 * the short month name and the year, all in the UI locale.
 */
fun getFullDataTextName(timestamp: Long, context: Context): String {
    val date = Date(timestamp)
    val locale = context.resources.configuration.locale
    val sdf = SimpleDateFormat("EEEE,dd MMM yyyy", locale)
    return sdf.format(date)
}

/**
 * Parses with the caller's pattern in the default locale; a string that does not match throws
 * ParseException.
 */
fun getTimeLongFromDateString(dateString: String, dateFormatPattern: String): Long {
    return SimpleDateFormat(dateFormatPattern).parse(dateString)!!.time
}
