// Stands in for the Google Maps SDK (play-services-maps), whose map needs the Google Play services app that no
// machine here has. It draws nothing: it keeps its markers, its camera and its listeners. Callers use both the
// property and the setter/getter forms of the Java API, so both exist.
package com.google.android.gms.maps

import android.location.Location
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    private val markerList = ArrayList<Marker>()

    /** The markers on the map, in the order they were added. */
    val markers: List<Marker>
        get() = markerList

    val uiSettings = UiSettings()

    var cameraPosition: CameraPosition? = null
        private set

    /** What setOnMarkerClickListener was given: a marker tap is this listener's onMarkerClick. */
    var markerClickListener: OnMarkerClickListener? = null
        private set

    @get:JvmName("isMyLocationEnabledProperty")
    @set:JvmName("setMyLocationEnabledProperty")
    var isMyLocationEnabled = false

    /** No location source here: the map never knows where the device is. */
    @get:JvmName("myLocationProperty")
    val myLocation: Location?
        get() = null

    fun setMyLocationEnabled(enabled: Boolean) {
        isMyLocationEnabled = enabled
    }

    fun getMyLocation(): Location? = myLocation

    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.title, options.icon).also { markerList.add(it) }

    fun clear() {
        markerList.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
    }

    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }
}

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
}
