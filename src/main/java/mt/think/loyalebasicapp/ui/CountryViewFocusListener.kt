/*
 * Singleton focus listener that opens the suggestion drop-down of an AutoCompleteTextView as soon
 * as it gains focus, so choices appear without typing; losing focus does nothing.
 */
package mt.think.loyalebasicapp.ui

import android.view.View
import android.widget.AutoCompleteTextView

object CountryViewFocusListener : View.OnFocusChangeListener
{
    override fun onFocusChange(view: View?, hasFocus: Boolean)
    {
        if (hasFocus)
        {
            val autoCompleteTextView = view as AutoCompleteTextView
            autoCompleteTextView.showDropDown()
        }
    }
}
