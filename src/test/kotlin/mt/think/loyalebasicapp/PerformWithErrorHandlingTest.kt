/*
 * Drives ApiRequests.getCustomerBasicInfo against a MockWebServer and checks the ResponseHolder
 * returned in four cases: a 200 reply, a 400 reply with a JSON error body, a 500 reply whose body
 * is not JSON, and no active network. Each test queues its reply before calling. JUnit builds a
 * new instance for each test, so each test gets its own server, started in startServer and shut
 * down in stopServer.
 */
package mt.think.loyalebasicapp

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.runBlocking
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.network.ApiRequests
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * performWithErrorHandling as ApiRequests uses it, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
class PerformWithErrorHandlingTest {

    private val server = MockWebServer()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.shutdown()

    private fun requestBasicInfo() = runBlocking {
        // The base URL comes from the running server, so the server must be started first.
        // runBlocking makes the suspend call, and !! fails the test if the holder is null.
        ApiRequests(server.url("/").toString(), context).getCustomerBasicInfo("token-1", "scheme-1", "customer-1")!!
    }

    @Test
    fun successfulReplyGivesPayloadAndHeaders() {
        server.enqueue(MockResponse().setResponseCode(200).addHeader("X-Total-Count", "1").setBody(
            """{"barCode":"123456","currency":"EUR","customerId":"customer-1","firstName":"Ann","imageUrl":null,
               "lastName":"Lee","money":12.5,"points":1250,"tierColor":"#FFD700"}"""))

        val holder = requestBasicInfo()

        assertEquals(ResponseHolder.ResponseStatus.SUCCEED, holder.status)
        assertEquals("Ann", holder.payload!!.firstName)
        assertEquals(1250, holder.payload!!.points)
        assertEquals(12.5, holder.payload!!.money, 0.0)
        // Headers are looked up by lower-case name, so the X-Total-Count header that was sent is
        // found under x-total-count, with its one value.
        assertEquals(listOf("1"), holder.headers!!["x-total-count"])
        // The first argument reaches the server as a Bearer Authorization header.
        assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun errorReplyGivesItsCodeAndMessages() {
        server.enqueue(MockResponse().setResponseCode(400).setBody(
            """{"code":400,"errorId":"e-1","errors":["Customer not found","Try again"]}"""))

        val holder = requestBasicInfo()

        assertEquals(ResponseHolder.ResponseStatus.FAILED, holder.status)
        assertEquals(400, holder.errorCode)
        assertEquals(arrayListOf("Customer not found", "Try again"), holder.errorMessages)
        assertNull(holder.payload)
    }

    @Test
    fun unparsableErrorBodyGivesCodeZero() {
        // An HTML body cannot be read as the error JSON, so the holder falls back to code 0 and
        // the single message Unexpected error.
        server.enqueue(MockResponse().setResponseCode(500).setBody("<html>Internal error</html>"))

        val holder = requestBasicInfo()

        assertEquals(0, holder.errorCode)
        assertEquals(arrayListOf("Unexpected error"), holder.errorMessages)
    }

    @Test
    fun noConnectionGivesCodeOneWithoutRequest() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call returns code 1, and requestCount 0 shows that it never
        // reached the server.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)

        val holder = requestBasicInfo()

        assertEquals(1, holder.errorCode)
        assertEquals(0, server.requestCount)
    }
}
