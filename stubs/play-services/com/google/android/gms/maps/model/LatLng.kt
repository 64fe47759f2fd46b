// Stands in for the Google Maps SDK (play-services-maps), whose map needs the Google Play services app that no
// machine here has.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)
