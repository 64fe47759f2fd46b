package mt.think.whitelabelapp

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mt.think.loyalebasicapp.repository.local_storage.LocalStorage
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
import org.robolectric.shadows.ShadowLog
import stubserver.AppDriver

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app = AppDriver()
    private val fifteenDaysAgo = System.currentTimeMillis() - 15 * 24 * 3600 * 1000L

    @Before
    fun logIn() {
        val server = app.startServer()
        server.store.find("customers", "cust-maria")!!.addProperty("profileImageUrl", "${server.url}api/Photo/alert-spa")
        for (day in 1..8) server.store.add("transactions", server.store.find("transactions", "tx-maria-1")!!.deepCopy().apply {
            addProperty("id", "tx-old-$day")
            addProperty("pointValue", 10)
            addProperty("transactionDate", "2024-02-0${day}T10:00:00.000Z")
        })
        app.launch()
        app.waitUntil(what = "Login") { app.current is LoginActivity }
        LocalStorage(app.current).saveDate(fifteenDaysAgo)
        app.logIn("maria@example.com", "Secret123!")
    }

    @After
    fun stop() = app.stop()

    private fun popupText(id: Int) = app.windows().last().findViewById<TextView>(id).text.toString()

    private fun clickRow(listId: Int, position: Int): RecyclerView {
        val list = app.current.findViewById<RecyclerView>(listId)
        app.waitUntil(what = "the list") { list.adapter != null }
        list.scrollToPosition(position)
        app.waitUntil(what = "row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        app.idle()
        return list
    }

    @Test
    fun homeShowsBalancePhotoTransactionDetailsAndOpensProfile() {
        val photo = app.current.findViewById<ImageView>(R.id.fragment_home_profile_img)
        val list = clickRow(R.id.fragment_home_rv, 0)
        app.waitUntil(what = "the photo") { photo.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        assertEquals("280 pts", app.current.findViewById<TextView>(R.id.fragment_home_points).text.toString())
        assertEquals("€2.80", app.current.findViewById<TextView>(R.id.fragment_home_euro).text.toString())
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(1, list.adapter!!.getItemViewType(10))
        assertEquals(fifteenDaysAgo, LocalStorage(app.current).getSavedDate())
        assertTrue(ShadowLog.getLogsForTag("error: ").isNotEmpty())

        assertEquals("Top-up", popupText(R.id.layout_transaction_title))
        assertEquals(convertIso8601ToDateFormat("2024-03-12T11:00:00.000Z"), popupText(R.id.layout_transaction_time))
        assertEquals("0 pts", popupText(R.id.layout_transaction_points))
        assertEquals("€20.00", popupText(R.id.layout_transaction_money))
        assertEquals("1€ = 100 pts", popupText(R.id.layout_transaction_redemption_rate))
        assertEquals("St Julian's", popupText(R.id.layout_transaction_outlet_name))

        photo.performClick()
        app.waitUntil(what = "Profile") { app.currentFragment() is ProfileFragment }
    }

    @Test
    fun statementRowOpensTheFullStatementAndItsDetails() {
        clickRow(R.id.fragment_home_rv, 10)
        app.waitUntil(what = "Statement") { app.currentFragment() is StatementFragment }
        val list = clickRow(R.id.fragment_statement_rv, 4)
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals("Purchase", popupText(R.id.layout_transaction_title))
        assertEquals("€25.00", popupText(R.id.layout_transaction_money))
        assertEquals("Valletta", popupText(R.id.layout_transaction_outlet_name))
    }
}
