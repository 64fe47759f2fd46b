/*
 * Fetches the town list for the presenter's locale string, then passes the response to
 * TownsListRenderer on the main thread, where view updates must happen.
 */
package mt.think.loyalebasicapp.ui

import android.widget.AutoCompleteTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TownsListLoader (private val presenter: BasicProfilePresenter, private val townsSpinnerView: AutoCompleteTextView)
{
    suspend fun load ()
    {
        val response = presenter.repository.getTownsList(presenter.localeString)

        withContext(Dispatchers.Main)
        {
            TownsListRenderer(presenter, townsSpinnerView, response).render()
        }
    }
}
