// Stands in for the Google Maps SDK (play-services-maps), whose map needs the Google Play services app that no
// machine here has. Markers keep what they were given; a marker is equal only to itself, as on the real map.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class Marker internal constructor(val position: LatLng?, val title: String?, icon: BitmapDescriptor?) {

    private var currentIcon = icon

    val icon: BitmapDescriptor?
        get() = currentIcon

    var tag: Any? = null

    fun setIcon(icon: BitmapDescriptor?) {
        currentIcon = icon
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}
