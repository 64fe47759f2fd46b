package mt.think.whitelabelapp

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.whitelabelapp.ui.main.screen_coupons.CouponsFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class CouponsAndCardTest {

    private val app = AppDriver()

    @Before
    fun logIn() {
        val server = app.startServer()
        server.store.find("customers", "cust-maria")!!.addProperty("profileImageUrl", "${server.url}api/Photo/alert-spa")
        app.launch()
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun stop() = app.stop()

    private fun popup(id: Int): View {
        app.waitUntil(what = "the popup") { app.windows().drop(1).any { it.findViewById<View>(id) != null } }
        return app.windows().last { it.findViewById<View>(id) != null }
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun loaded(root: View, id: Int) = root.findViewById<ImageView>(id).drawable?.javaClass?.simpleName == "PicassoDrawable"

    @Test
    fun couponsListOpensDetailsAndProfile() {
        app.current.findViewById<View>(R.id.couponsFragment).performClick()
        app.waitUntil(what = "Coupons") { app.currentFragment() is CouponsFragment }
        val list = app.current.findViewById<RecyclerView>(R.id.fragment_coupons_rv)
        app.waitUntil(what = "the coupons") { list.findViewHolderForAdapterPosition(1) != null && loaded(app.current.window.decorView, R.id.fragment_coupons_profile_img) }
        assertEquals(2, list.adapter!!.itemCount)
        val massage = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("10% off a massage", text(massage, R.id.item_coupon_title))
        assertEquals("", text(massage, R.id.item_coupon_subtitle))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = popup(R.id.layout_coupon_layout_title)
        app.waitUntil(what = "the coupon images") { loaded(details, R.id.layout_coupon_img) && loaded(details, R.id.layout_coupon_barcode_holder) }
        assertEquals("Free coffee", text(details, R.id.layout_coupon_layout_title))
        assertEquals("Valid until " + convertIso8601ToDateFormat("2030-12-31T23:59:59.000Z"), text(details, R.id.layout_coupon_layout_valid))
        assertEquals("Any hot coffee, on us.", text(details, R.id.layout_coupon_layout_text))
        details.findViewById<View>(R.id.layout_coupon_close_btn).performClick()
        app.idle()

        app.current.findViewById<View>(R.id.fragment_coupons_profile_img).performClick()
        app.waitUntil(what = "Profile") { app.currentFragment() is ProfileFragment }
    }

    @Test
    fun cardShowsBarcodePopupAndRestoresBrightness() {
        val window = app.current.window
        val brightness = window.attributes.screenBrightness
        app.current.findViewById<View>(R.id.bottom_menu_card).performClick()
        var card = popup(R.id.layout_barcode_holder)
        app.waitUntil(what = "the card") {
            loaded(card, R.id.layout_barcode_holder) && loaded(card, R.id.fragment_qr_code_profile_img)
                && card.findViewById<View>(R.id.barcode_progress).visibility == View.GONE
        }
        assertEquals(1f, window.attributes.screenBrightness)
        assertEquals("Maria Borg", text(card, R.id.layout_barcode_name))
        assertEquals("Gold", text(card, R.id.layout_barcode_tier))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.layout_barcode_tier_title).visibility)
        card.findViewById<View>(R.id.layout_barcode_close_btn).performClick()
        app.idle()
        assertEquals(1, app.windows().size)
        assertEquals(brightness, window.attributes.screenBrightness)

        synchronized(app.server.store) { app.server.store.find("customers", "cust-maria")!!.add("detailedLevels", JsonArray()) }
        app.current.findViewById<View>(R.id.bottom_menu_card).performClick()
        card = popup(R.id.layout_barcode_holder)
        app.waitUntil(what = "the name") { text(card, R.id.layout_barcode_name).isNotEmpty() }
        assertEquals(View.GONE, card.findViewById<View>(R.id.layout_barcode_tier).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.layout_barcode_tier_title).visibility)
    }
}
