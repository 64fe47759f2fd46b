/*
 * Pairs an EditText with its TextInputLayout so both travel as one value.
 */
package mt.think.loyalebasicapp.ui.ui_data_models

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

data class TextInputLayoutToEditText (
    val editText: EditText,
    val textInputLayout: TextInputLayout
)
