package mt.think.whitelabelapp

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mt.think.loyalebasicapp.utils.convertIso8601ToDateFormat
import mt.think.whitelabelapp.ui.login.LoginActivity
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

@RunWith(RobolectricTestRunner::class)
class HomeTest {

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

    private fun text(id: Int) = app.windows().last().findViewById<TextView>(id).text.toString()

    private fun rows(): RecyclerView {
        val list = app.current.findViewById<RecyclerView>(R.id.fragment_home_rv)
        app.waitUntil(what = "the transactions") { list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    @Test
    fun homeShowsBalancePhotoAndTransactionDetails() {
        val list = rows()
        app.waitUntil(what = "the photo") { app.current.findViewById<ImageView>(R.id.fragment_home_profile_img).drawable != null }
        assertEquals("200 pts", app.current.findViewById<TextView>(R.id.fragment_home_points).text.toString())
        assertEquals("€2.00", app.current.findViewById<TextView>(R.id.fragment_home_euro).text.toString())
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(1, list.adapter!!.getItemViewType(5))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.idle()
        assertEquals("Top-up", text(R.id.layout_transaction_title))
        assertEquals(convertIso8601ToDateFormat("2024-03-12T11:00:00.000Z"), text(R.id.layout_transaction_time))
        assertEquals("0 pts", text(R.id.layout_transaction_points))
        assertEquals("€20.00", text(R.id.layout_transaction_money))
        assertEquals("1€ = 100 pts", text(R.id.layout_transaction_redemption_rate))
        assertEquals("St Julian's", text(R.id.layout_transaction_outlet_name))
    }

    @Test
    fun statementRowAndPhotoOpenTheirScreens() {
        val list = rows()
        list.scrollToPosition(5)
        app.waitUntil { list.findViewHolderForAdapterPosition(5) != null }
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        app.waitUntil(what = "Statement") { app.currentFragment() is StatementFragment }
        app.current.onBackPressed()
        app.waitUntil(what = "Home") { app.current.findViewById<View>(R.id.fragment_home_profile_img) != null }
        app.current.findViewById<View>(R.id.fragment_home_profile_img).performClick()
        app.waitUntil(what = "Profile") { app.currentFragment() is ProfileFragment }
    }
}
