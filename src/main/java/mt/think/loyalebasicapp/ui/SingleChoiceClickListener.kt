/*
 * Handles a tap on an item of a single-choice dialog by copying the chosen string into the given
 * TextView and closing the dialog.
 */
package mt.think.loyalebasicapp.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

class SingleChoiceClickListener(private val choicesArray: Array<String>,
                                private val view: View
) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        (view as TextView).text = choicesArray[which]
        dialog!!.dismiss()
    }
}
