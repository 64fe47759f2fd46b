package mt.think.loyalebasicapp

import java.text.ParseException
import java.util.Calendar
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.loyalebasicapp.utils.getDateFromIso8601
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The three ISO patterns TimeUtils tries in turn; the trailing Z is a literal, so times are local.
 */
class TimeUtilsTest {

    private fun fieldsOf(isoDate: String): List<Int> {
        val calendar = Calendar.getInstance().apply { time = getDateFromIso8601(isoDate) }
        return listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
            Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).map { calendar.get(it) }
    }

    @Test
    fun parsesEachOfTheThreePatterns() {
        // with milliseconds
        assertEquals(listOf(2021, Calendar.MARCH, 5, 14, 30, 15, 250), fieldsOf("2021-03-05T14:30:15.250Z"))
        // without milliseconds
        assertEquals(listOf(2021, Calendar.MARCH, 5, 14, 30, 15, 0), fieldsOf("2021-03-05T14:30:15Z"))
        // minutes followed by three millisecond digits, no seconds
        assertEquals(listOf(2021, Calendar.MARCH, 5, 14, 30, 0, 250), fieldsOf("2021-03-05T14:30:250"))

        assertEquals("05/03/2021", convertIso8601ToDateFormat("2021-03-05T14:30:15Z"))
    }

    @Test(expected = ParseException::class)
    fun otherTextThrowsParseException() {
        getDateFromIso8601("05/03/2021")
    }
}
