/*
 * Holds the display data for one outlet of a single franchise, and orders outlets alphabetically
 * by outletName so that sorting a list of them sorts by name.
 */
package mt.think.whitelabelapp.ui.main.screen_location_single_franchaise

import com.google.android.gms.maps.model.LatLng

class UiOutletSingleFranchaiseModel(val outletId : String,
                                    var outletName : String,
                                    val imageUrl : String,
                                    val franchiseId : String,
                                    val latLng: LatLng?,
                                    val addressString : String,
                                    val facebook : String,
                                    val telephone : String,
                                    val hours : String) : Comparable<UiOutletSingleFranchaiseModel>{

    override fun toString(): String {
        return outletName
    }

    /**
     * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; outletName is a var, so
     * renaming an outlet that is already in a sorted collection changes its order.
     */
    override fun compareTo(other: UiOutletSingleFranchaiseModel): Int {
        return outletName.compareTo(other.outletName)
    }
}
