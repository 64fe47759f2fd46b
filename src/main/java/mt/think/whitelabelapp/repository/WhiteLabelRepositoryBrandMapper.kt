/*
 * Builds a UI brand from an API franchise and fetches that franchise's outlets over the network.
 * The request object is made from the repository's base URL and activity, and because the function
 * suspends it must be called from a coroutine.
 */
package mt.think.whitelabelapp.repository

import android.net.Uri
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseFranchiseDataModel
import mt.think.loyalebasicapp.repository.network.ApiRequests
import mt.think.whitelabelapp.ui.main.screen_locations.UiBrandDataModel
import mt.think.whitelabelapp.ui.main.screen_locations.UiOutletsDataModel

suspend fun mapFranchiseToBrand(apiFranchise: ApiResponseFranchiseDataModel, repository: WhiteLabelRepository, token:String): UiBrandDataModel {
    val apiRequests = ApiRequests(repository.baseUrl, repository.activity)
    // The filter keeps only outlets of this franchise that are not hidden, and a null response
    // throws at the non-null assertion.
    val brandOutletsResponse = apiRequests.getOutletsList(repository.schemeId, token,"franchiseId==${apiFranchise.id},hidden==false")!!
    // Throws if the request returned no payload.
    val brandOutlets = brandOutletsResponse.payload!!
    // A null name becomes "" and null categories become an empty list.
    return UiBrandDataModel(
        brandId = apiFranchise.id,
        imageUri = apiFranchise.imageUrl.let { Uri.parse(it) },
        title = apiFranchise.name ?: "",
        subtitle = apiFranchise.description,
        categoriesList = apiFranchise.categories ?: ArrayList(),
        outletsList = UiOutletsDataModel.getUiOutletsListFromApiOnes(brandOutlets)
    )
}
