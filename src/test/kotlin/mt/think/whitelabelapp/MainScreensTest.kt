/*
 * Covers Home, the statement, coupons and the loyalty-card popup for Maria, after a login that
 * setup prepares. Setup seeds a profile photo URL on the stub server, eight extra old
 * transactions, and a saved date fifteen days old in LocalStorage. Tests reach rows through
 * clickRow, which scrolls a RecyclerView until the row is bound. Popups are found only in windows
 * after the first, and an image counts as loaded only when it holds a PicassoDrawable. Expected
 * dates are built with convertIso8601ToDateFormat, the same conversion the screens are checked
 * against.
 */
package mt.think.whitelabelapp

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.screen_coupons.CouponsFragment
import mt.think.whitelabelapp.ui.main.screen_more_profile.ProfileFragment
import mt.think.whitelabelapp.ui.main.screen_more_statement.StatementFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AppDriver
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    private val app = AppDriver()
    /**
     * 15 * 24 * 3600 gives 1,296,000 as an Int. Multiplying by 1000L turns it into 1,296,000,000
     * ms as a Long, so the product stays within Int range until the conversion.
     */
    private val fifteenDaysAgo = System.currentTimeMillis() - 15 * 24 * 3600 * 1000L

    @Before
    fun logIn() {
        val store = app.startServer().store
        // The photo URL points at the stub server itself, so the image can be fetched during the
        // test.
        store.find("customers", "cust-maria")!!.addProperty("profileImageUrl", "${app.server.url}api/Photo/alert-spa")
        // Adds eight deep copies of tx-maria-1, with ids tx-old-1 to tx-old-8, 10 points each,
        // dated 1 to 8 February 2024. The fixed 0 prefix gives a valid day only for single digits.
        for (day in 1..8) store.add("transactions", store.find("transactions", "tx-maria-1")!!.deepCopy().apply {
            addProperty("id", "tx-old-$day")
            addProperty("pointValue", 10)
            addProperty("transactionDate", "2024-02-0${day}T10:00:00.000Z")
        })
        app.launch()
        app.waitUntil(what = "Login") { app.current is LoginActivity }
        // The date is stored after launch, once the login activity exists to serve as the Context,
        // and before logging in, so it is fifteen days old when Home loads.
        LocalStorage(app.current).saveDate(fifteenDaysAgo)
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun stop() = app.stop()

    private fun popup(id: Int): View {
        // drop(1) leaves out the first window, so the id must be found in a later one. The last
        // match is taken.
        app.waitUntil(what = "the popup") { app.windows().drop(1).any { it.findViewById<View>(id) != null } }
        return app.windows().last { it.findViewById<View>(id) != null }
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * The drawable's class is checked by name, so an empty view or any other drawable counts as
     * not loaded.
     */
    private fun loaded(root: View, id: Int) = root.findViewById<ImageView>(id).drawable?.javaClass?.simpleName == "PicassoDrawable"

    private fun clickRow(listId: Int, position: Int): RecyclerView {
        val list = app.current.findViewById<RecyclerView>(listId)
        app.waitUntil(what = "the list") { list.adapter != null }
        // RecyclerView binds only rows near the viewport, so the list is scrolled and the test
        // waits for the holder before clicking.
        list.scrollToPosition(position)
        app.waitUntil(what = "row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return list
    }

    @Test
    fun homeShowsBalancePhotoTransactionDetailsAndOpensProfile() {
        val screen = app.current.window.decorView
        val list = clickRow(R.id.fragment_home_rv, 0)
        val details = popup(R.id.layout_transaction_title)
        app.waitUntil(what = "the photo") { loaded(screen, R.id.fragment_home_profile_img) }
        // 280 pts next to €2.80 matches the 1€ = 100 pts rate shown in the transaction details.
        assertEquals("280 pts", text(screen, R.id.fragment_home_points))
        assertEquals("€2.80", text(screen, R.id.fragment_home_euro))
        // There are 11 rows. In the next test, position 10, the last row, opens the full
        // statement.
        assertEquals(11, list.adapter!!.itemCount)
        val storage = LocalStorage(app.current)
        // The stale saved date leads to a new push token on the server. The wait ends when the
        // date changes, and the new date must lie within 60 seconds of now.
        app.waitUntil(what = "the push token replaced") { storage.getSavedDate() != fifteenDaysAgo }
        assertTrue(System.currentTimeMillis() - storage.getSavedDate() < 60_000)
        // Exactly one push token must exist on the server; it must belong to Maria and match the
        // notification token saved locally.
        val pushToken = synchronized(app.server.store) { app.server.store.objects("pushTokens").single() }
        assertEquals(listOf("cust-maria", storage.getSavedNotificationToken()), listOf(pushToken.str("customerId"), pushToken.str("token")))
        assertTrue(pushToken.str("updatedDate") != null)

        assertEquals("Top-up", text(details, R.id.layout_transaction_title))
        assertEquals(convertIso8601ToDateFormat("2024-03-12T11:00:00.000Z"), text(details, R.id.layout_transaction_time))
        // The €20.00 top-up shows 0 points in its details.
        assertEquals("0 pts", text(details, R.id.layout_transaction_points))
        assertEquals("€20.00", text(details, R.id.layout_transaction_money))
        assertEquals("1€ = 100 pts", text(details, R.id.layout_transaction_redemption_rate))
        assertEquals("St Julian's", text(details, R.id.layout_transaction_outlet_name))

        screen.findViewById<View>(R.id.fragment_home_profile_img).performClick()
        app.waitUntil(what = "Profile") { app.currentFragment() is ProfileFragment }
    }

    @Test
    fun statementRowOpensTheFullStatementAndItsDetails() {
        // The statement list has 13 rows, more than the 11 on Home. Row 4 is a €25.00 purchase at
        // Valletta.
        clickRow(R.id.fragment_home_rv, 10)
        app.waitUntil(what = "Statement") { app.currentFragment() is StatementFragment }
        val list = clickRow(R.id.fragment_statement_rv, 4)
        val details = popup(R.id.layout_transaction_title)
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals("Purchase", text(details, R.id.layout_transaction_title))
        assertEquals("€25.00", text(details, R.id.layout_transaction_money))
        assertEquals("Valletta", text(details, R.id.layout_transaction_outlet_name))
    }

    @Test
    fun couponsListOpensDetailsAndProfile() {
        app.current.findViewById<View>(R.id.couponsFragment).performClick()
        app.waitUntil(what = "Coupons") { app.currentFragment() is CouponsFragment }
        val screen = app.current.window.decorView
        val list = clickRow(R.id.fragment_coupons_rv, 1)
        val details = popup(R.id.layout_coupon_layout_title)
        app.waitUntil(what = "the images") {
            loaded(screen, R.id.fragment_coupons_profile_img) && loaded(details, R.id.layout_coupon_img) && loaded(details, R.id.layout_coupon_barcode_holder)
        }
        // There are two coupons. Row 1, Free coffee, is the one opened, and row 0 is still bound,
        // so its title can be read.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("10% off a massage", text(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.item_coupon_title))
        assertEquals("Free coffee", text(details, R.id.layout_coupon_layout_title))
        // The valid-until text uses the same date conversion as the transaction times.
        assertEquals("Valid until " + convertIso8601ToDateFormat("2030-12-31T23:59:59.000Z"), text(details, R.id.layout_coupon_layout_valid))
        assertEquals("Any hot coffee, on us.", text(details, R.id.layout_coupon_layout_text))
        details.findViewById<View>(R.id.layout_coupon_close_btn).performClick()
        app.idle()

        screen.findViewById<View>(R.id.fragment_coupons_profile_img).performClick()
        app.waitUntil(what = "Profile") { app.currentFragment() is ProfileFragment }
    }

    @Test
    fun cardShowsBarcodePopupAndRestoresBrightness() {
        val window = app.current.window
        // Saved for comparison after closing: while the card popup is open, brightness is 1, and
        // it must return to this value afterwards.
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
        // A single remaining window means the popup has been dismissed.
        assertEquals(1, app.windows().size)
        assertEquals(brightness, window.attributes.screenBrightness)

        // After detailedLevels is emptied, reopening the card must hide both the tier value and
        // its title.
        synchronized(app.server.store) { app.server.store.find("customers", "cust-maria")!!.add("detailedLevels", JsonArray()) }
        app.current.findViewById<View>(R.id.bottom_menu_card).performClick()
        card = popup(R.id.layout_barcode_holder)
        // Waiting for the name means the customer data has been applied before the tier views are
        // checked.
        app.waitUntil(what = "the name") { text(card, R.id.layout_barcode_name).isNotEmpty() }
        assertEquals(View.GONE, card.findViewById<View>(R.id.layout_barcode_tier).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.layout_barcode_tier_title).visibility)
    }
}
