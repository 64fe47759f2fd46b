/*
 * Opens a spinner-styled date picker when the date-of-birth view is clicked, starting at the date
 * the view currently shows if that text parses with the presenter's date format. The picked date
 * goes to DatePickerListener, which writes it back into the same view.
 */
package mt.think.loyalebasicapp.ui

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import mt.think.loyalebasicapp.R

class DobClickListener (private val presenter: BasicProfilePresenter, private val dobValueView: TextView) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        val date: Date
        // Fallback start date, kept when the view's text does not parse.
        var initialYear = 1990
        var initialMonth = 1
        var initialDay = 1

        try
        {
            date = presenter.simpleDateFormat.parse(dobValueView.text.toString())
            initialYear = SimpleDateFormat("yyyy").format(date).toInt()
            // DatePickerDialog expects a zero-based month, so a parsed March ("03") becomes 2.
            initialMonth = SimpleDateFormat("MM").format(date).toInt() - 1
            initialDay = SimpleDateFormat("dd").format(date).toInt()
        }
        catch (e: ParseException)
        {
            initialYear = 1990
            initialMonth = 1
        }

        val dialog = DatePickerDialog(presenter.fragment.context!!, R.style.MySpinnerDatePickerStyle, DatePickerListener(presenter, dobValueView), initialYear, initialMonth, initialDay)
        dialog.show()
    }
}
