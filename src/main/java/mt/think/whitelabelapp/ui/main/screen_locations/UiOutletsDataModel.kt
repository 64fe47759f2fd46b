/*
 * Holds one outlet's display fields and builds a list of these models from API Outlet objects, one
 * per input in the same order.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import mt.think.loyalebasicapp.repository.models.api_models.Outlet

data class UiOutletsDataModel(
    val id : String,
    val img: Uri,
    val title: String,
    val latLng: LatLng?,
    val openingHours: ArrayList<String>,
    val address: String,
    val phoneNumber: String,
    val facebook: String) {
    companion object {
        fun getUiOutletsListFromApiOnes(apiList: ArrayList<Outlet>): ArrayList<UiOutletsDataModel> {
            val outletsList: ArrayList<UiOutletsDataModel> = arrayListOf()
            apiList.forEach {
                // A missing coordinate yields a null LatLng, so callers must handle outlets
                // without a map position.
                val coordinates = if(it.coordinate == null) null else LatLng(it.coordinate!!.latitude, it.coordinate!!.longitude)
                // Only the first address line is kept, and absent address, phone or Facebook
                // values become empty strings.
                outletsList.add(UiOutletsDataModel(it.id,
                    Uri.parse(it.imageUrl),
                    it.name,
                    coordinates,
                    it.openingHours,
                    it.address?.addressLine1 ?: "",
                    it.phoneNumber ?: "",
                    it.facebook ?: ""
                ))
            }
            return outletsList
        }
    }
}
