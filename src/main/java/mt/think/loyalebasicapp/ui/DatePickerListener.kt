/*
 * Receives the date chosen in the date-of-birth picker, writes it into the date-of-birth view as
 * day/month/year and applies the presenter's text colour resource.
 */
package mt.think.loyalebasicapp.ui

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView

class DatePickerListener (private val presenter: BasicProfilePresenter, private val dobValueView: TextView) : DatePickerDialog.OnDateSetListener
{
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int)
    {
        // DatePicker months are zero-based, so 1 is added: 5 March 2001 arrives as month 2 and is
        // shown as "5/3/2001".
        val selectedDate = dayOfMonth.toString() + "/" + (month+1).toString() + "/" + year.toString()
        dobValueView.text = selectedDate
        dobValueView.setTextColor(presenter.fragment.activity!!.resources.getColor(presenter.textColorRes))
    }
}
