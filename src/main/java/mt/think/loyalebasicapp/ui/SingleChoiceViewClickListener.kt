/*
 * Shows a single-choice dialog with the given title and options when a TextView is clicked;
 * SingleChoiceClickListener writes the selected option back into that view.
 */
package mt.think.loyalebasicapp.ui

import android.app.AlertDialog
import android.view.View
import android.widget.TextView

class SingleChoiceViewClickListener (private val presenter: BasicProfilePresenter, private val title: String, private val choicesArray: Array<String>) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        val textView = view as TextView
        // The option matching the view's current text is preselected; indexOf returns -1 when
        // nothing matches, which leaves no item checked.
        val builder = AlertDialog.Builder(presenter.fragment.activity)
            .setTitle(title)
            .setSingleChoiceItems(choicesArray, choicesArray.indexOf(textView.text.toString()), SingleChoiceClickListener(choicesArray, view))

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
