/*
 * Turns a towns response into a sorted list of town names, stores it on the presenter as
 * townsListForSpinner and fills the towns field with it; a failed response shows its first error
 * message instead.
 */
package mt.think.loyalebasicapp.ui

import android.widget.AutoCompleteTextView
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.api_models.ApiTown

class TownsListRenderer(private val presenter: BasicProfilePresenter, private val townsSpinnerView: AutoCompleteTextView, private val townsListResponse: ResponseHolder<*>)
{
    fun render()
    {
        if (townsListResponse.isSucceed)
        {
            val townsList = arrayListOf<String>()

            for (town in townsListResponse.payload!! as ArrayList<ApiTown>)
            {
                townsList.add(town.name)
            }

            // Sorting happens before the list is stored, so the presenter's saved list and the
            // field's entries are in the same order.
            townsList.sort()
            presenter.townsListForSpinner = townsList
            presenter.initTownsWithArray(townsList, townsSpinnerView)
        }
        else
        {
            presenter.activityPresenter.activity.showError(townsListResponse.errorMessages!![0])
        }
    }
}
