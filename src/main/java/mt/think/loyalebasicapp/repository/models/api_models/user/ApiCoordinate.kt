/*
 * Holds a latitude and longitude pair; latLng builds a new Google Maps LatLng on each read.
 */
package mt.think.loyalebasicapp.repository.models.api_models.user

import com.google.android.gms.maps.model.LatLng

data class ApiCoordinate(val latitude: Double, val longitude: Double) {

    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
