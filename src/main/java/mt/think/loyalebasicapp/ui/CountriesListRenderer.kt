/*
 * Turns a countries response into an alphabetically sorted list of names for the country field, or
 * shows the first error message when the request failed.
 */
package mt.think.loyalebasicapp.ui

import android.widget.AutoCompleteTextView
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.api_models.ApiCountryModel

class CountriesListRenderer (private val presenter: BasicProfilePresenter, private val countriesView: AutoCompleteTextView, private val countriesResponse: ResponseHolder<*>)
{
    fun render ()
    {
        if (countriesResponse.isSucceed)
        {
            val countriesList = arrayListOf<String>()

            // The payload is cast to a list of ApiCountryModel, and only the name of each country
            // is kept.
            for (country in countriesResponse.payload!! as ArrayList<ApiCountryModel>)
            {
                countriesList.add(country.name)
            }

            // Uses natural String order, which is case-sensitive: "Zambia" sorts before "albania".
            countriesList.sort()

            presenter.initCountryViewWithArray (countriesList, countriesView)
        }
        else
        {
            presenter.activityPresenter.activity.showError(countriesResponse.errorMessages!![0])
        }
    }
}
