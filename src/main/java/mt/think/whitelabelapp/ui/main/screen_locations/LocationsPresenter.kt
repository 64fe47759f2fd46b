/*
 * Shows brand outlets as markers on a Google map, with a brand spinner that filters which outlets
 * appear. loadAndDisplayData fetches the brand list in the background and builds an
 * outlet-to-brand lookup. It then attaches a map fragment whose ready callback wires up the
 * spinner and marker clicks. Each spinner change clears the map and redraws markers, recording
 * each one in markersToOutletDataMap so a tapped marker resolves to its outlet and, through
 * outletToBrand, to its brand. The outlets popup is kept so it can be dismissed on reselection or
 * in onPause, and a separate permission path centers the camera on the user.
 */
package mt.think.whitelabelapp.ui.main.screen_locations

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mt.think.loyalebasicapp.utils.getMapMarker
import mt.think.loyalebasicapp.utils.showSnackbar
import mt.think.loyalebasicapp.utils.popup_window_managers.PopupWindowCreator
import mt.think.whitelabelapp.R
import mt.think.whitelabelapp.utils.REQUEST_CODE_PERMISSION_LOCATION
import mt.think.whitelabelapp.utils.BrandsLocationSpinnerFranchaise
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

class LocationsPresenter(fragment: LocationsFragment) : WhitelabelMainActivityBaseFragmentPresenter(fragment) {
    private lateinit var googleMap: GoogleMap
    /**
     * Set only after a successful load; outletSelected throws if it runs before this is assigned.
     */
    private lateinit var outletToBrand: HashMap<UiOutletsDataModel, UiBrandDataModel>
    /**
     * Created on the first initMap call and reused afterwards, so the map-ready callback is
     * registered only once.
     */
    private var mapFragment: SupportMapFragment? = null
    private var outletsPopupWindow: PopupWindowCreator? = null

    /**
     * Filled by showAllOutlets and brandSelected for every marker they add, so handleMarkerClick
     * can look up the outlet behind a tapped marker.
     */
    private val markersToOutletDataMap = HashMap<Marker, UiOutletsDataModel>()

    override fun loadAndDisplayData(targetView: View) {
        activityPresenter.showProgress()

        // The request runs off the main thread; withContext then switches to Main, because the
        // progress UI, the map and the views may only be touched there.
        job = GlobalScope.launch {
            val brandsListResponse = repository.getBrandsList()
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (brandsListResponse.isSucceed) {
                    // A successful response is assumed to carry a payload; the lookup is built
                    // before initMap so marker taps can resolve brands.
                    outletToBrand = getOutletToBrandsMap(brandsListResponse.payload!!)
                    initMap(targetView, brandsListResponse.payload!!)
                } else {
                    // A 401 error logs the user out; any other failure shows only the first error
                    // message.
                    if (brandsListResponse.errorCode != null && brandsListResponse.errorCode == 401) {
                        activityPresenter.performLogout()
                    } else {
                        activityPresenter.activity.showError(brandsListResponse.errorMessages!![0])
                    }
                }
            }
        }
    }

    /**
     * Flattens brands into outlet keys; if equal outlets appear under two brands, the later brand
     * in the list wins.
     */
    internal fun getOutletToBrandsMap(brandsList: ArrayList<UiBrandDataModel>): HashMap<UiOutletsDataModel, UiBrandDataModel> {
        val outletToBrandsMap = HashMap<UiOutletsDataModel, UiBrandDataModel>()
        for (brand in brandsList) {
            for (outlet in brand.outletsList) {
                outletToBrandsMap[outlet] = brand
            }
        }
        return outletToBrandsMap
    }

    internal fun initMap(targetView: View, brandsList: ArrayList<UiBrandDataModel>) {
        // On later calls the existing fragment is kept, so the spinner and listeners stay bound to
        // the brandsList from the first call.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            (mapFragment as SupportMapFragment).getMapAsync {
                googleMap = it
                // Hides the map's built-in my-location button; centering on the user goes through
                // currentLocationClicked instead.
                googleMap.uiSettings.isMyLocationButtonEnabled = false
                showDataOnMap(it, targetView, brandsList)
            }
        }
        // Runs on every call and puts the same fragment instance back into the holder.
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_location_map_holder, mapFragment as SupportMapFragment).commit()

    }

    private fun showDataOnMap(googleMap: GoogleMap, targetView: View, brandsList: ArrayList<UiBrandDataModel>) {
        targetView.findViewById<BrandsLocationSpinnerFranchaise>(R.id.fragment_map_search)
            .initSpinnerWithAdapter(fragment.context!!, R.layout.item_spinner, brandsList)
        targetView.findViewById<BrandsLocationSpinnerFranchaise>(R.id.fragment_map_search)
            .initOverlayingView(targetView.findViewById<ImageView>(R.id.fragment_map_search_image))

        // Selecting a spinner entry redraws the map from scratch, because clear() below removes
        // every marker.
        targetView.findViewById<BrandsLocationSpinnerFranchaise>(R.id.fragment_map_search).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    googleMap.clear()
                    // Position 0 shows outlets of all brands and closes any open outlets list; any
                    // other position shows one brand and opens its list.
                    if (position == 0) {
                        outletsPopupWindow?.dismiss?.invoke()
                        showAllOutlets(brandsList)
                    } else {
                        val brand = parent.getItemAtPosition(position) as UiBrandDataModel
                        brandSelected(googleMap, brand)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        googleMap.setOnMarkerClickListener {
            handleMarkerClick(it)
        }
    }

    /**
     * Returning false also lets the map run its default marker behavior, which centers the camera
     * and shows the title window. The marker must have come from markersToOutletDataMap, or
     * outlet!! throws.
     */
    private fun handleMarkerClick(marker: Marker): Boolean {
        val outlet = markersToOutletDataMap[marker]
        setAllMapMarkersInactive()
        marker.setIcon(
            getMapMarker(
                activityPresenter.activity,
                R.drawable.ic_pin_map
            )
        )  //change marker icon for the selected one
        outletSelected(outlet!!)
        return false
    }

    private fun setAllMapMarkersInactive() {
    }

    private fun showAllOutlets(brandsList: ArrayList<UiBrandDataModel>) {
        // index 0 is the "all brands" entry of the spinner
        for (i in 1 until brandsList.size) {
            val brand = brandsList[i]
            for (outlet in brand.outletsList) {
                if (outlet.latLng != null) {
                    val marker = googleMap.addMarker(
                        MarkerOptions().position(outlet.latLng!!)
                            .title(outlet.title)
                            .icon(getMapMarker(fragment.activity!!, R.drawable.ic_pin_map))

                    )
                    // addMarker can return null, and only markers that were actually added are
                    // mapped back to outlets.
                    if (marker != null) {
                        markersToOutletDataMap[marker] = outlet
                    }
                }
            }
        }
        // Always moves to the same fixed point at zoom 10, whatever outlets were drawn.
        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(35.975472, 14.340549), 10f))
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Closes the outlets popup when the fragment pauses; the next brand selection creates a new
     * one.
     */
    fun onPause() {
        if (outletsPopupWindow != null) {
            outletsPopupWindow!!.dismiss.invoke()
        }
    }

    private fun brandSelected(googleMap: GoogleMap, brand: UiBrandDataModel) {
        for (outlet in brand.outletsList) {
            if (outlet.latLng != null) {
                val marker = googleMap.addMarker(
                    MarkerOptions().position(outlet.latLng!!)
                        .title(outlet.title)
                        .icon(getMapMarker(fragment.activity!!, R.drawable.ic_pin_map))
                )
                if (marker != null) {
                    markersToOutletDataMap[marker] = outlet
                }
            }
        }

        // The camera centers on the brand's first outlet at zoom 11. An empty outlet list throws
        // IndexOutOfBoundsException, which is swallowed, and a first outlet without coordinates
        // leaves the camera where it is.
        try {
            val latLng = brand.outletsList[0].latLng
            if (latLng != null) {
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, 11f)
                )
            }
        } catch (e: IndexOutOfBoundsException) {
        }

        // The previous brand's popup is closed before a new one replaces it, so only one list is
        // shown at a time.
        if (outletsPopupWindow != null) {
            outletsPopupWindow!!.dismiss.invoke()
        }

        // The returned popup is stored so the next selection, position 0 or onPause can dismiss
        // it.
        outletsPopupWindow =
            showOutletsList(
                activityPresenter.activity,
                fragment.view!!.findViewById<ConstraintLayout>(R.id.fragment_location_base_view),
                brand.outletsList,
                this
            )
    }

    fun outletSelected(outlet: UiOutletsDataModel) {
        // Every outlet reachable from a marker came from the same brand list that built
        // outletToBrand, so the lookup is expected to find its brand.
        val brand = outletToBrand[outlet]!!
        showOutletsDetails(outlet, brand, activityPresenter.activity)
    }

    fun currentLocationClicked() {
        // The result handler is registered before any request, so the answer to
        // REQUEST_CODE_PERMISSION_LOCATION reaches onRequestPermissionsResult.
        activityPresenter.onPermissionResultHandler = { requestCode, permissions, grantResults ->
            onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        val permissionCheck = ContextCompat.checkSelfPermission(fragment.context!!, Manifest.permission.ACCESS_FINE_LOCATION)
        // If the permission is already granted, the camera moves to the user at once without any
        // prompt.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            showUsersLocation()
        } else {
            ActivityCompat.requestPermissions(
                fragment.activity!!, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CODE_PERMISSION_LOCATION
            )

            requestPermissionLocation()
        }
    }

    private fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_LOCATION -> {
                // Exactly one result is required; an empty array, as returned when the request is
                // cancelled, counts as denied.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.view!!.showSnackbar(R.string.location_permission_granted, Snackbar.LENGTH_SHORT)
                    showUsersLocation()
                } else {
                    fragment.view!!.showSnackbar(R.string.location_permission_denied, Snackbar.LENGTH_SHORT)
                }
            }
        }
    }

    private fun requestPermissionLocation() {
        // When a rationale is due, an indefinite snackbar with an OK action asks again; otherwise
        // only a short notice is shown.
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            fragment.view!!.showSnackbar(
                R.string.location_access_required,
                Snackbar.LENGTH_INDEFINITE,
                android.R.string.ok
            ) {
                // Asked through the activity, whose results reach onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    fragment.activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CODE_PERMISSION_LOCATION
                )
            }
        } else {
            // currentLocationClicked has already asked for the permission.
            fragment.view!!.showSnackbar(R.string.location_permission_not_available, Snackbar.LENGTH_SHORT)
        }
    }

    private fun showUsersLocation() {
        // If the map is not ready yet, the call does nothing and no location layer is enabled.
        if (!::googleMap.isInitialized) return
        googleMap.isMyLocationEnabled = true

        // myLocation can still be null right after enabling the layer; in that case the camera
        // stays put until the next call.
        val myLocation = googleMap.myLocation
        val myLocationLatLong: LatLng? = if (myLocation != null) {
            LatLng(myLocation.latitude, myLocation.longitude)
        } else {
            null
        }

        if (myLocationLatLong != null) {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocationLatLong, 15f)
            googleMap.animateCamera(cameraUpdate)
        }
    }
}
