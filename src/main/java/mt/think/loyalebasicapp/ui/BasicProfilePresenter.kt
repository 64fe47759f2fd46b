/*
 * Wires the shared form views to server-backed adapters and to click listeners, and subclasses
 * tune the dropdown layout and the default area code. initAreaCode and initCountriesList are
 * suspend calls and must run in a coroutine. The other init methods set adapters and listeners
 * directly, so they must be called on the main thread.
 */
package mt.think.loyalebasicapp.ui

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mt.think.loyalebasicapp.R
import mt.think.loyalebasicapp.ui.ui_data_models.TextInputLayoutToEditText
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentPresenterV2
import mt.think.loyalebasicapp.ui.ui_parents.BaseFragmentV2
import mt.think.loyalebasicapp.utils.DATE_FORMAT_PATTERN
import mt.think.loyalebasicapp.utils.getGenderNamesArray

/**
 * Shared by the profile-like forms: area code, country and town lists from the server, the date of
 * birth picker and the gender dialog. The suspend initialisers fetch on the caller's dispatcher and
 * touch views on Main.
 */
abstract class BasicProfilePresenter(fragment: BaseFragmentV2<*>) : BaseFragmentPresenterV2<Any>(fragment) {

    /**
     * The row layout used by all three dropdown adapters below; subclasses may override it.
     */
    open val spinnerLayout: Int = android.R.layout.simple_spinner_dropdown_item
    open val textColorRes: Int = R.color.color_text_main
    // Put in the area code field when it is still empty; "" leaves it empty.
    open val spinnerDefaultTextValue: String = ""

    // The format the date of birth field is written and read in.
    val simpleDateFormat = SimpleDateFormat(DATE_FORMAT_PATTERN)

    /**
     * Falls back to the device's language code, for example "en", when the repository holds no
     * locale.
     */
    val localeString: String
        get() = repository.getLocale() ?: Locale.getDefault().language

    var townsListForSpinner: ArrayList<String> = arrayListOf()

    suspend fun initAreaCode(areaCodeView: AutoCompleteTextView) {
        val response = repository.getAreasCodes()

        withContext(Dispatchers.Main) {
            if (response.isSucceed) {
                // Repeated codes are dropped in first-seen order, so [A, B, A] gives [A, B]. The
                // !! throws if a succeeded response has no payload.
                val areaCodes = ArrayList(response.payload!!.map { it.code }.distinct())
                areaCodeView.setAdapter(ArrayAdapter(fragment.requireContext(), spinnerLayout, areaCodes))
                areaCodeView.onFocusChangeListener = CountryViewFocusListener
                // Only an empty field gets the default, so text already in the field is kept; the
                // false argument stops the dropdown from filtering.
                if (areaCodeView.text.isEmpty()) {
                    areaCodeView.setText(spinnerDefaultTextValue, false)
                }
            } else {
                // Only the first message is shown; !! and [0] throw if a failed response carries
                // no messages.
                activityPresenter.activity.showError(response.errorMessages!![0])
            }
        }
    }

    suspend fun initCountriesList(countriesView: AutoCompleteTextView) {
        CountriesListLoader(this, countriesView).load()
    }

    /**
     * Unlike initAreaCode, this fetches nothing and sets no default text.
     */
    fun initCountryViewWithArray(countriesList: ArrayList<String>, countriesView: AutoCompleteTextView) {
        countriesView.setAdapter(ArrayAdapter(fragment.requireContext(), spinnerLayout, countriesList))
        countriesView.onFocusChangeListener = CountryViewFocusListener
    }

    fun initTownsWithArray(townsList: ArrayList<String>, townsView: AutoCompleteTextView) {
        townsView.setAdapter(ArrayAdapter(fragment.requireContext(), spinnerLayout, townsList))
        townsView.onFocusChangeListener = CountryViewFocusListener
    }

    fun initDatePickerDialog(dobView: EditText) {
        dobView.setOnClickListener(DobClickListener(this, dobView))
    }

    fun initGenderDialog(genderView: EditText) {
        genderView.setOnClickListener(SingleChoiceViewClickListener(this, getResString(R.string.gender), getGenderNamesArray()))
    }

    /**
     * Each field's error is cleared on its next edit, so a validation message goes away as soon as
     * the user types.
     */
    fun initViewsToRemoveErrorsAfterTextChanged(views: ArrayList<TextInputLayoutToEditText>) {
        for (view in views) {
            view.editText.doAfterTextChanged { view.textInputLayout.error = null }
        }
    }
}
