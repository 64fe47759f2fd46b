/*
 * Checks the two map screens, LocationsFragment for several brands and
 * LocationSingleFranchaiseFragment, against outlets in the stub server's store. It covers spinner
 * contents, map markers, the camera target, outlet popups and the intents their buttons fire.
 * Helpers open a screen, fetch its GoogleMap once markers exist, and find popup windows by a view
 * id they contain. Some tests edit the store before a screen loads its outlets, to cover missing
 * data. Two tests drive the location-permission flow: granted up front, or refused and then
 * granted through onRequestPermissionsResult.
 */
package mt.think.whitelabelapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import mt.think.whitelabelapp.ui.main.screen_location_single_franchaise.LocationSingleFranchaiseFragment
import mt.think.whitelabelapp.ui.main.screen_locations.LocationsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class LocationsTest {

    private val app = AppDriver()

    @Before
    fun logIn() {
        app.startServer()
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun stop() = app.stop()

    private fun openLocations(): Fragment {
        // Opens the screen through its bottom-navigation item. The returned fragment is the one
        // the map and spinner are read from.
        app.current.findViewById<View>(R.id.locationsFragment).performClick()
        app.waitUntil(what = "Locations") { app.currentFragment() is LocationsFragment }
        return app.currentFragment()!!
    }

    private fun openSingleFranchise(): Fragment {
        // Finding a NavController needs a hosted fragment, so the wait for any current fragment
        // must come first.
        app.waitUntil(what = "Home") { app.currentFragment() != null }
        // This screen is reached by navigating to its destination id directly rather than by a
        // click.
        NavHostFragment.findNavController(app.currentFragment()!!).navigate(R.id.locationSingleFranchiseFragment)
        app.waitUntil(what = "single-franchise locations") { app.currentFragment() is LocationSingleFranchaiseFragment }
        return app.currentFragment()!!
    }

    /**
     * getMapAsync can only be called once the SupportMapFragment exists in the child manager, so
     * that wait comes first. The second wait also requires markers, so later assertions see the
     * loaded outlets.
     */
    private fun mapOf(fragment: Fragment, holder: Int): GoogleMap {
        var map: GoogleMap? = null
        app.waitUntil(what = "the map") { fragment.childFragmentManager.findFragmentById(holder) != null }
        (fragment.childFragmentManager.findFragmentById(holder) as SupportMapFragment).getMapAsync { map = it }
        app.waitUntil(what = "the markers") { map != null && map!!.markers.isNotEmpty() }
        return map!!
    }

    /**
     * Each adapter item is rendered with toString, in adapter order, so a blank entry shows as an
     * empty string.
     */
    private fun spinnerItems(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    private fun popup(id: Int): View {
        // Searches every window and takes the last match as the newest. Unlike MainScreensTest,
        // this search includes the first window as well.
        app.waitUntil(what = "the popup") { app.windows().any { it.findViewById<View>(id) != null } }
        return app.windows().last { it.findViewById<View>(id) != null }
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Passes once any text on screen contains the string resource, so a snackbar is identified
     * only by its message.
     */
    private fun snackbarShows(message: Int) = app.waitUntil(what = "the snackbar") {
        app.texts().any { it.contains(app.current.getString(message)) }
    }

    @Test
    fun brandsSpinnerMarkersOutletsListAndDetails() {
        val fragment = openLocations()
        val map = mapOf(fragment, R.id.fragment_location_map_holder)
        val spinner = fragment.requireView().findViewById<Spinner>(R.id.fragment_map_search)
        // The first entry is the unfiltered option, followed by one entry per brand. Before any
        // filter, all three outlets have markers.
        assertEquals(listOf("All outlets", "Harbour Café", "Sea Breeze Spa"), spinnerItems(spinner))
        assertEquals(listOf("Harbour Café Valletta", "Harbour Café Sliema", "Sea Breeze Spa St Julian's"), map.markers.map { it.title })

        // Position 1 is Harbour Café. Selecting it leaves that brand's two outlets as markers and
        // moves the camera target.
        spinner.setSelection(1)
        app.waitUntil(what = "the brand's markers") { map.markers.size == 2 }
        assertEquals(listOf("Harbour Café Valletta", "Harbour Café Sliema"), map.markers.map { it.title })
        assertEquals(LatLng(35.8989, 14.5146), map.cameraPosition!!.target)
        // The brand's outlets also appear as a list in a popup. Row 1 is Sliema, matching the
        // marker order.
        val list = popup(R.id.layout_outlets_layout_rv).findViewById<RecyclerView>(R.id.layout_outlets_layout_rv)
        app.waitUntil(what = "the outlets list") { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Harbour Café Sliema", text(row, R.id.item_location_title))
        assertEquals("88 Triq ix-Xatt", text(row, R.id.item_location_subtitle))

        // Tapping a row opens a details popup titled with the brand's name and description rather
        // than the outlet's title.
        row.performClick()
        val details = popup(R.id.layout_outlet_details_base_layout)
        assertEquals("Harbour Café", text(details, R.id.layout_outlet_brand_title))
        assertEquals("Coffee, pastries and light lunches by the water.", text(details, R.id.layout_outlet_brand_subtitle))
        assertEquals("Mon-Fri 07:30-19:00\nSat 08:00-20:00\nSun 09:00-14:00", text(details, R.id.layout_outlet_working_hours_text))
        assertEquals("+356 2133 4455", text(details, R.id.layout_outlet_phone_text))
        app.waitUntil(what = "the images") {
            details.findViewById<ImageView>(R.id.layout_outlet_image).drawable != null &&
                details.findViewById<ImageView>(R.id.layout_outlet_logo).drawable != null
        }
        // Both buttons start external activities, which app.externalIntents records in order.
        // Index 0 is the Facebook page. Index 1 is a view intent for Sliema's coordinates, aimed
        // at the Google Maps package.
        details.findViewById<View>(R.id.layout_outlet_facebook).performClick()
        details.findViewById<View>(R.id.layout_outlet_show_on_map).performClick()
        app.idle()
        assertEquals("https://www.facebook.com/harbourcafesliema", app.externalIntents[0].data.toString())
        assertEquals(Intent.ACTION_VIEW, app.externalIntents[1].action)
        assertEquals("google.navigation:q=35.9122,14.5042", app.externalIntents[1].data.toString())
        assertEquals("com.google.android.apps.maps", app.externalIntents[1].`package`)
    }

    @Test
    fun markerTapShowsDetailsWithoutEmptyRows() {
        // The outlet is edited before Locations is opened, so the screen loads these values: no
        // opening hours, and null phone and Facebook.
        val outlet = app.server.store.find("outlets", "out-spa-stjulians")!!
        outlet.add("openingHours", JsonArray())
        outlet.add("phoneNumber", JsonNull.INSTANCE)
        outlet.add("facebook", JsonNull.INSTANCE)
        val map = mapOf(openLocations(), R.id.fragment_location_map_holder)
        // The marker's click listener is called directly instead of tapping the map.
        map.markerClickListener!!.onMarkerClick(map.markers.first { it.title == "Sea Breeze Spa St Julian's" })
        val details = popup(R.id.layout_outlet_details_base_layout)
        assertEquals("Sea Breeze Spa", text(details, R.id.layout_outlet_brand_title))
        // Each empty field must hide both its row and the separator that goes with it.
        for (id in listOf(R.id.layout_outlet_working_hours, R.id.layout_outlet_working_hours_separator, R.id.layout_outlet_phone,
                R.id.layout_outlet_phone_separator, R.id.layout_outlet_facebook, R.id.layout_outlet_facebook_separator))
            assertFalse(shown(details, id))
    }

    @Test
    fun singleFranchiseOutletsMarkersAndDetails() {
        val fragment = openSingleFranchise()
        val map = mapOf(fragment, R.id.fragment_location_single_map_holder)
        val spinner = fragment.requireView().findViewById<Spinner>(R.id.fragment_map_single_search)
        // The single-franchise spinner starts with a blank entry followed by outlet names, with
        // Sliema before Valletta. With no filter, all three markers are shown.
        assertEquals(listOf("", "Harbour Café Sliema", "Harbour Café Valletta", "Sea Breeze Spa St Julian's"), spinnerItems(spinner))
        assertEquals(3, map.markers.size)

        // Position 3 is Sea Breeze Spa St Julian's. Selecting it leaves one marker and centres the
        // camera on the same coordinates its navigation intent uses.
        spinner.setSelection(3)
        app.waitUntil(what = "the outlet's marker") { map.markers.size == 1 }
        assertEquals("Sea Breeze Spa St Julian's", map.markers[0].title)
        assertEquals(LatLng(35.9186, 14.4893), map.cameraPosition!!.target)
        val details = popup(R.id.layout_outlet_single_title)
        assertEquals("Sea Breeze Spa St Julian's", text(details, R.id.layout_outlet_single_title))
        // Unlike the multi-brand popup, these hours end with a newline after the last line.
        assertEquals("Mon-Sat 10:00-21:00\nSun closed\n", text(details, R.id.layout_outlet_single_working_hours_text))
        assertEquals("+356 2144 5566", text(details, R.id.layout_outlet_single_phone_text))
        assertEquals("5 Triq Spinola, St Julian's", text(details, R.id.layout_outlet_single_address_text))
        assertTrue(shown(details, R.id.layout_outlet_single_facebook))
        details.findViewById<View>(R.id.layout_outlet_single_show_on_map).performClick()
        app.idle()
        assertEquals("google.navigation:q=35.9186,14.4893", app.externalIntents.last().data.toString())
    }

    @Test
    fun grantedLocationTurnsOnMyLocationOnceTheMapIsReady() {
        // The grant is given before either screen is opened, so pressing the button needs no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        for ((open, holder, button) in listOf(
                Triple(::openLocations, R.id.fragment_location_map_holder, R.id.fragment_map_current_location),
                Triple(::openSingleFranchise, R.id.fragment_location_single_map_holder, R.id.fragment_map_single_current_location))) {
            // holding the server's store keeps the outlets loading: there is no map yet
            val fragment = synchronized(app.server.store) {
                // The button is pressed inside the lock, so the press comes before the map exists.
                // The assertFalse after mapOf shows that this early press does not turn
                // my-location on.
                open().also { it.requireView().findViewById<View>(button).performClick() }
            }
            val map = mapOf(fragment, holder)
            assertFalse(map.isMyLocationEnabled)
            // A press after the map is ready enables my-location while the map's own my-location
            // button stays off.
            fragment.requireView().findViewById<View>(button).performClick()
            assertTrue(map.isMyLocationEnabled)
            assertFalse(map.uiSettings.isMyLocationButtonEnabled)
        }
    }

    @Test
    fun refusedLocationShowsSnackbarsAndRationaleAsksAgain() {
        val fragment = openLocations()
        val map = mapOf(fragment, R.id.fragment_location_map_holder)
        val permission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        fragment.requireView().findViewById<View>(R.id.fragment_map_current_location).performClick()
        snackbarShows(R.string.location_permission_not_available)
        // Without a grant, the press shows a snackbar and requests ACCESS_FINE_LOCATION through
        // the activity.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(app.current).lastRequestedPermission.requestedPermissions[0])
        // The denial is fed back by hand to the activity, with 32 passed as the request code.
        app.current.onRequestPermissionsResult(32, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        snackbarShows(R.string.location_permission_denied)
        assertFalse(map.isMyLocationEnabled)

        // Once a rationale is due, the next press shows a different snackbar. Granting the request
        // then enables my-location on the map that is already loaded.
        shadowOf(app.current.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        fragment.requireView().findViewById<View>(R.id.fragment_map_current_location).performClick()
        snackbarShows(R.string.location_access_required)
        app.current.onRequestPermissionsResult(32, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
        snackbarShows(R.string.location_permission_granted)
        assertTrue(map.isMyLocationEnabled)
    }
}
