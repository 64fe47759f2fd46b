/*
 * Fetches the country list from the presenter's repository inside a coroutine, then hands the
 * response to CountriesListRenderer on the main thread.
 */
package mt.think.loyalebasicapp.ui

import android.widget.AutoCompleteTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CountriesListLoader (private val presenter: BasicProfilePresenter, private val countriesView: AutoCompleteTextView)
{
    suspend fun load ()
    {
        val response = presenter.repository.getCountriesList()

        // Rendering touches views, so it is switched to the main dispatcher after the repository
        // call returns.
        withContext(Dispatchers.Main)
        {
            CountriesListRenderer(presenter, countriesView, response).render()
        }
    }
}
