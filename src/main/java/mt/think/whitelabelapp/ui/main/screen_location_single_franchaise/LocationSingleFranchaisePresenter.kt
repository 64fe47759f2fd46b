/*
 * Loads the outlets for the location screen, shows them as markers on a Google map and keeps an
 * outlet spinner, marker taps and a details popup in step. loadAndDisplayData fetches the outlets
 * off the main thread and passes them to initMap; once the map is ready, showDataOnMap wires up
 * the spinner and marker listeners. The googleMap field, the marker-to-outlet map and the current
 * popup are shared by those listeners. The current-location flow requests the location permission
 * through the activity presenter's result handler, then centres the map on the user.
 */
package mt.think.whitelabelapp.ui.main.screen_location_single_franchaise

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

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
import mt.think.whitelabelapp.utils.BrandsLocationSpinnerOutlets
import mt.think.whitelabelapp.utils.WhitelabelMainActivityBaseFragmentPresenter

/**
 * Uses the fragment, repository and activity presenter inherited from the base presenter.
 */
class LocationSingleFranchaisePresenter(fragment: LocationSingleFranchaiseFragment) :
    WhitelabelMainActivityBaseFragmentPresenter(fragment) {

    /**
     * Holds the outlet details popup that is open now, if any, so it can be dismissed before
     * another opens or when the screen pauses.
     */
    private var outletsPopupWindow: PopupWindowCreator? = null

    /**
     * Created on the first initMap call only; later calls attach the same instance again.
     */
    private var mapFragment: SupportMapFragment? = null

    /**
     * Set only inside the getMapAsync callback; code that may run earlier must check isInitialized
     * first, as showUsersLocation does.
     */
    private lateinit var googleMap: GoogleMap

    override fun loadAndDisplayData(view: View) {
        activityPresenter.showProgress()
        // The repository call runs on a background dispatcher, and the UI work is moved back to
        // the main thread; the job is stored in the inherited field.
        job = GlobalScope.launch {
            val holder = repository.getOutletsForLocation()
            withContext(Dispatchers.Main) {
                activityPresenter.hideProgress()
                if (holder.isSucceed) {
                    initMap(view, holder.payload!!)
                } else if (holder.errorCode != 401) {
                    activityPresenter.activity.showError(holder.errorMessages!![0])
                } else {
                    activityPresenter.performLogout()
                }
            }
        }

    }

    /**
     * The map settings and outlet markers are set up only in the callback registered on the first
     * call. If the fragment already exists, the callback is not registered again, and the fragment
     * is just put back into the holder.
     */
    fun initMap(view: View, outlets: ArrayList<UiOutletSingleFranchaiseModel>) {
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            mapFragment!!.getMapAsync {
                googleMap = it
                val mapSettings = googleMap.uiSettings
                mapSettings.isMyLocationButtonEnabled = false
                showDataOnMap(it, view, outlets)
            }
        }
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_location_single_map_holder, mapFragment!!).commit()
    }


    /**
     * The outlets list must keep a placeholder at index 0 that stands for "all outlets"; the
     * spinner shows the whole list, and the map code skips index 0.
     */
    private fun showDataOnMap(
        googleMap: GoogleMap,
        view: View,
        outlets: ArrayList<UiOutletSingleFranchaiseModel>
    ) {
        view.findViewById<BrandsLocationSpinnerOutlets>(R.id.fragment_map_single_search).initSpinnerWithAdapter(
            fragment.context!!,
            R.layout.item_spinner,
            outlets
        )

        view.findViewById<BrandsLocationSpinnerOutlets>(R.id.fragment_map_single_search)
            .initOverlayingView(view.findViewById<ImageView>(R.id.fragment_map_single_search_image))

        // Every selection clears all markers first, so the map shows either every outlet or just
        // the selected one.
        view.findViewById<BrandsLocationSpinnerOutlets>(R.id.fragment_map_single_search).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    googleMap.clear()
                    // Position 0 is the "all outlets" entry; any other position is cast to an
                    // outlet model and shown on its own.
                    if (position == 0) {
                        showAllOutlets(outlets)
                    } else {
                        outletSelected(googleMap, parent.getItemAtPosition(position) as UiOutletSingleFranchaiseModel)
                    }
                }

            }
        googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(clickedMarker: Marker): Boolean {
                return handleMarkerClick(clickedMarker)
            }
        })
    }

    /**
     * Finds the outlet for the tapped marker in markersToOutletDataMap; every marker added by this
     * class is recorded there. It resets the marker's pin and opens that outlet's popup.
     */
    private fun handleMarkerClick(clickedMarker: Marker): Boolean {
        val outlet = markersToOutletDataMap[clickedMarker]
        clickedMarker.setIcon(
            getMapMarker(
                activityPresenter.activity,
                R.drawable.ic_pin_map
            )
        )
        outletSelected(outlet!!)
        // Returning false keeps the map's default tap behaviour, which centres the camera on the
        // marker and shows its info window.
        return false
    }

    private fun showAllOutlets(outletsList: ArrayList<UiOutletSingleFranchaiseModel>) {
        // Starts at 1 to skip the placeholder entry, and outlets without coordinates get no
        // marker.
        for (i in 1 until outletsList.size) {
            val outletData = outletsList[i]
            if(outletData.latLng != null) {
                val marker = googleMap.addMarker(
                    MarkerOptions().position(outletData.latLng!!).title(outletData.outletName)
                        .icon(
                            getMapMarker(
                                fragment.activity!!,
                                R.drawable.ic_pin_map
                            )
                        )
                )
                marker?.let {
                    markersToOutletDataMap.put(marker, outletData)
                }
            }
        }
        // Centres on the outlet at index 1 at zoom 10. With only the placeholder in the list (size
        // 1), the loop adds nothing, index 1 throws, and the catch leaves the camera where it is.
        try {
            outletsList[1].latLng?.let {
                val cameraZoom = CameraUpdateFactory.newLatLngZoom(
                    it,
                    10f
                )
                cameraZoom?.let {
                    googleMap.animateCamera(cameraZoom)
                }
            }

        } catch (e: IndexOutOfBoundsException) {
        }
    }


    private fun setAllMapMarkersInactive() {
    }

    /**
     * Used to look up the outlet behind a marker when it is tapped.
     */
    private val markersToOutletDataMap: HashMap<Marker, UiOutletSingleFranchaiseModel> =
        HashMap()

    /**
     * Handles a spinner pick. Outlets without coordinates are ignored. Otherwise it adds one
     * marker, zooms to 16 on it and opens its popup through the one-argument overload.
     */
    private fun outletSelected(
        googleMap: GoogleMap,
        outlet: UiOutletSingleFranchaiseModel
    ) {
        if(outlet.latLng != null) {
            val marker = googleMap.addMarker(
                MarkerOptions().position(outlet.latLng!!).title(outlet.outletName).icon(
                    getMapMarker(fragment.activity!!, R.drawable.ic_pin_map)
                )
            )
            marker?.let {
                markersToOutletDataMap.put(marker, outlet)
            }
            try {
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        outlet.latLng,
                        16f
                    )
                )
            } catch (e: IndexOutOfBoundsException) {
            }


            outletsPopupWindow?.dismiss?.invoke()

            outletSelected(outlet)
        }
    }

    /**
     * Closes an open details popup when the screen pauses; the reference stays in
     * outletsPopupWindow.
     */
    fun onPause() {
        outletsPopupWindow?.dismiss?.invoke()
    }


    /**
     * Dismisses any open popup before showing the new one, so at most one outlet popup is visible
     * at a time.
     */
    fun outletSelected(outlet: UiOutletSingleFranchaiseModel) {
        outletsPopupWindow?.dismiss?.invoke()
        outletsPopupWindow = showOutletSingleDetails(outlet, activityPresenter.activity)
    }

    fun currentLocationClicked() {
        // Sets the handler before any permission request, so the activity's result for that
        // request reaches onRequestPermissionsResult here.
        activityPresenter.onPermissionResultHandler = { code, permissions, grantResults ->
            onRequestPermissionsResult(code, permissions, grantResults)
        }
        if (ContextCompat.checkSelfPermission(
                fragment.context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showUsersLocation()
        } else {
            // Permission is not granted
            ActivityCompat.requestPermissions(
                fragment.activity!!,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CODE_PERMISSION_LOCATION
            )
            // Runs right after the system request and shows a snackbar: the rationale with an OK
            // action, or the not-available message.
            requestPermissionLocation()
        }
    }

    private fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // Needs exactly one result and for it to be granted; an empty result array counts as
            // denied.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fragment.view!!.showSnackbar(R.string.location_permission_granted, Snackbar.LENGTH_SHORT)
                showUsersLocation()
            } else { /* Permission request was denied. */
                fragment.view!!.showSnackbar(R.string.location_permission_denied, Snackbar.LENGTH_SHORT)
            }
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true only after an earlier denial without a
     * permanent refusal; the OK action sends the same request code, so the result takes the same
     * path.
     */
    private fun requestPermissionLocation() {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            fragment.view!!.showSnackbar(
                R.string.location_access_required,
                Snackbar.LENGTH_INDEFINITE, android.R.string.ok
            ) {
                // Request the permission again.
                // Through the activity, whose results reach this presenter.
                ActivityCompat.requestPermissions(
                    fragment.activity!!,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CODE_PERMISSION_LOCATION
                )
            }
        } else {
            // Location permission has not been granted yet.
            // Our request was explicitly denied by the user permanently OR this is the first time
            // we requested permission.
            // currentLocationClicked has already asked for it.
            fragment.view!!.showSnackbar(R.string.location_permission_not_available, Snackbar.LENGTH_SHORT)
        }
    }



    private fun showUsersLocation() {
        // Called only after the permission is confirmed or granted. getMyLocation can still return
        // null before a fix is available, in which case the camera stays put.
        // While the outlets are loading, or after they failed to load, there is no map to show it on.
        if (!::googleMap.isInitialized) return
        // Turns on the map's own my-location layer, which needs the fine location permission
        // checked by the callers.
        googleMap.setMyLocationEnabled(true)
        val myLocation = googleMap.getMyLocation()
        // Uses zoom 15 on the last known fix, a little wider than the zoom of 16 used for a single
        // outlet.
        if (myLocation != null)
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        myLocation.latitude,
                        myLocation.longitude
                    ), 15f
                )
            )

    }
}
