/*
 * Stores a latitude and longitude pair; latLng builds a new maps LatLng on each read.
 */
package mt.think.loyalebasicapp.repository.models.api_models.transaction

import com.google.android.gms.maps.model.LatLng

data class Coordinate(val latitude: Double, val longitude: Double) {
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
