/*
 * Runs ApiRequests calls under Robolectric against a StubServer started by the test, and checks
 * each reply, and the server's store after it, against the seeded data. Before each test the
 * seeded customer logs in and the token is kept; after each test the server stops. The helpers
 * call and ok wrap a request in runBlocking, and ok also asserts success and returns the payload.
 * assertFails checks one expected error, while ids and mine read store records by collection name.
 */
package mt.think.loyalebasicapp

import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import mt.think.loyalebasicapp.repository.models.ResponseHolder
import mt.think.loyalebasicapp.repository.models.api_models.ApiCheckVerificationPinModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestCheckoutDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendBySms
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestInviteFriendsByEmailsDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestMessage
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestResetPassswordDataModel
import mt.think.loyalebasicapp.repository.models.api_models.ApiRequestTransationSplit
import mt.think.loyalebasicapp.repository.models.api_models.ApiResponseSendPointDataModel
import mt.think.loyalebasicapp.repository.network.ApiRequests
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.bool
import stubserver.num
import stubserver.str

/**
 * The ApiRequests calls no screen makes, against the stub server, checked against what the server holds.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRequestsAgainstStubServerTest {

    private val scheme = "YOUR_SCHEME_ID"
    /**
     * The id of the customer who logs in; mine() filters records by it.
     */
    private val maria = "cust-maria"
    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly started
     * server with its own seeded store.
     */
    private val server = StubServer().start()
    private val store = server.store
    /**
     * The client points at the stub server's URL and uses the Robolectric application as its
     * context.
     */
    private val api = ApiRequests(server.url, RuntimeEnvironment.getApplication())
    private lateinit var token: String

    @Before
    fun logIn() {
        // Because this goes through ok(), a failed login fails the setup, so every test starts
        // with a valid token.
        token = ok { login(scheme, "maria@example.com", "Secret123!") }.token
    }

    @After
    fun stop() = server.stop()

    /**
     * runBlocking makes the suspend call synchronous, and the !! turns a null holder into an
     * exception.
     */
    private fun <T> call(request: suspend ApiRequests.() -> ResponseHolder<T>?) = runBlocking { api.request()!! }

    /**
     * On failure the assertion message shows the error code and messages; on success the non-null
     * payload is returned.
     */
    private fun <T> ok(request: suspend ApiRequests.() -> ResponseHolder<T>?): T =
        call(request).also { assertTrue("${it.errorCode} ${it.errorMessages}", it.isSucceed()) }.payload!!

    /**
     * The code and the message list are compared as one list, so a mismatch shows both. The list
     * must hold exactly that one message.
     */
    private fun assertFails(code: Int, message: String, holder: ResponseHolder<*>) =
        assertEquals(listOf<Any>(code, listOf(message)), listOf(holder.errorCode, holder.errorMessages))

    /**
     * Returns the id strings of one collection's objects that pass the filter; the default filter
     * keeps them all.
     */
    private fun ids(name: String, filter: (JsonObject) -> Boolean = { true }) = store.objects(name).filter(filter).map { it.str("id") }

    private fun mine(name: String) = store.objects(name).filter { it.str("customerId") == maria }

    @Test
    fun listsAndCustomerInfoMatchTheServer() {
        assertEquals(store.objects("lotteries").size, ok { getLotteriesList(token, scheme) }.size)
        // The store side filters by position only, so the counts match only while every position 1
        // reward belongs to the queried lottery.
        assertEquals(ids("lotteryRewards") { it.num("position") == 1.0 }.size,
            ok { getLotterysRewarsList(token, scheme, "lotteryId==lottery-summer,position==1") }.size)
        assertEquals(ids("categories"), ok { getCategories(scheme, token) }.map { it.id })
        // Rewards are expected newest first by createdDate.
        assertEquals(store.objects("rewards").sortedByDescending { it.str("createdDate") }.map { it.str("id") },
            ok { getRewardsList(token, scheme) }.map { it.id })
        assertEquals(store.objects("products").size, ok { getProductsList(token, scheme) }.size)
        assertEquals(ids("conversionRates") { it.str("levelId") == "level-gold" },
            ok { getCurrencyPointConversionOverride(scheme, token, "levelId==level-gold") }.map { it.id })
        assertEquals(listOf(scheme), ok { getCustomersSchemes(token, scheme, maria) }.map { it.id })
        // Visits are the customer's transactions whose transactionType is 0.
        assertEquals(mine("transactions").count { it.num("transactionType") == 0.0 }, ok { getVisitsNumber(token, scheme, maria) }.visits)

        // Another customer's id card value must be reported as existing when the logged-in
        // customer checks it, and as free when its own owner checks it. The customer id passed in
        // therefore excludes that customer's own record.
        val johnsIdCard = store.objects("customerAdditionalFields").first { it.str("customerId") == "cust-john" }.str("value")!!
        assertTrue(ok { isAdditionalFieldUnique(scheme, "IdCard", johnsIdCard, maria) }.exists)
        assertTrue(!ok { isAdditionalFieldUnique(scheme, "IdCard", johnsIdCard, "cust-john") }.exists)
    }

    @Test
    fun alertsAreListedNewestFirstAndDeleted() {
        val alerts = ok { getAlertsList(token, scheme, maria) }
        // The expected list follows the customer's alert links to their alerts, newest first by
        // createdDate.
        assertEquals(mine("alertLinks").map { store.find("alerts", it.str("alertId"))!! }.sortedByDescending { it.str("createdDate") }
            .map { it.str("id") }, alerts.map { it.id })

        ok { deleteAlert(scheme, token, maria, alerts[0].id) }
        // The single remaining link shows that the fixture gives this customer exactly two alerts.
        assertEquals(listOf(alerts[1].id), mine("alertLinks").map { it.str("alertId") })
        assertEquals(listOf(alerts[1].id), ok { getAlertsList(token, scheme, maria) }.map { it.id })
    }

    @Test
    fun couponsAreFetchedAddedUsedAndToggled() {
        val drink = store.find("coupons", "coupon-drink")!!
        val coupon = ok { getCouponByid(scheme, token, "coupon-drink") }
        // The value is compared as an Int because the store holds numbers as doubles.
        assertEquals(listOf<Any?>(drink.str("name"), drink.num("value").toInt(), drink.bool("valid")), listOf(coupon.name, coupon.value, coupon.valid))

        val added = ok { addCouponToUserById(scheme, token, maria, "coupon-drink") }
        // Adding a coupon creates a customerCoupons record, whose id is returned and looked up
        // here.
        val held = store.find("customerCoupons", added.id)!!
        assertEquals(listOf<Any?>("coupon-drink", maria, held.num("usesLeft").toInt()), listOf(added.coupon.id, added.customerId, added.usesLeft))
        // Adding the same coupon a second time is refused with 400.
        assertFails(400, "The coupon has already been added", call { addCouponToUserById(scheme, token, maria, "coupon-drink") })

        val usesLeft = store.find("customerCoupons", "cc-maria-massage")!!.num("usesLeft")
        ok { useCoupon(scheme, token, "cc-maria-massage", "out-spa-stjulians") }
        // Using a coupon lowers usesLeft by exactly one; the delta 0.0 demands an exact match.
        assertEquals(usesLeft - 1, store.find("customerCoupons", "cc-maria-massage")!!.num("usesLeft"), 0.0)
        // A customer coupon used at an outlet it does not belong to is refused.
        assertFails(400, "The coupon can't be used at this outlet", call { useCoupon(scheme, token, "cc-maria-coffee", "out-spa-stjulians") })

        val favorite = store.find("customerCoupons", "cc-maria-coffee")!!.bool("favorite")
        ok { toggeleStateOfCoupon(scheme, token, "cc-maria-coffee") }
        // Toggling flips the stored favorite flag.
        assertEquals(!favorite, store.find("customerCoupons", "cc-maria-coffee")!!.bool("favorite"))
    }

    @Test
    fun pointsAreSentSpentAndSplit() {
        val before = listOf(store.points(maria), store.points("cust-john"))
        // The two numbers select the sender and the receiver. Balances of 200 and 10 would become
        // 150 and 60.
        ok { sendPoints(token, scheme, ApiResponseSendPointDataModel("79123456", "99887766", 50)) }
        assertEquals(listOf(before[0] - 50, before[1] + 50), listOf(store.points(maria), store.points("cust-john")))

        val cost = store.find("products", "product-tote")!!.num("pointsRequired")
        ok { checkoutProduct(token, scheme, ApiRequestCheckoutDataModel(maria, "product-tote", null, 0)) }
        // The expected balance is what the transfer left, minus the product's pointsRequired.
        assertEquals(before[0] - 50 - cost, store.points(maria), 0.0)
        assertEquals("product-tote", mine("transactions").last().str("productId"))
        // The same checkout a second time is refused, so the seeded balance covers only one.
        assertFails(400, "Not enough points", call { checkoutProduct(token, scheme, ApiRequestCheckoutDataModel(maria, "product-tote", null, 0)) })

        // The share names the receiver by phone number, and the stub stores it under the matching
        // customer's id with amount 5.
        ok { splitTransaction(token, scheme, ApiRequestTransationSplit("tx-maria-1", listOf(ApiRequestTransationSplit.AmountsForUsers("+35699887766", 5)))) }
        val share = store.find("transactions", "tx-maria-1")!!.getAsJsonArray("splittedBetween").single().asJsonObject
        assertEquals(listOf("cust-john", 5.0), listOf(share.str("customerId"), share.num("amount")))
    }

    @Test
    fun invitationsContactsPinsAndMessages() {
        ok { performInviteFriends(token, scheme, ApiRequestInviteFriendDataModel("ann@example.com", "Ann", "Lee")) }
        val sent = ok { performInviteFriendsByListOfEmails(token, scheme,
            ApiRequestInviteFriendsByEmailsDataModel("maria@example.com", arrayListOf("bob@example.com", "john@example.com"), "cb")) }
        assertEquals("1 invitation(s) sent", sent.message)
        // Only the first invitee and the new list address are stored, so the address of an
        // existing customer is skipped.
        assertEquals(listOf("ann@example.com", "bob@example.com"), mine("invitations").map { it.str("email") })
        assertEquals("An invitation has been sent to +35679000222",
            ok { inviteFriendBySms(token, scheme, ApiRequestInviteFriendBySms("+35679000222")) }.message)
        assertEquals("+35679000222", mine("invitations").last().str("number"))
        // An empty number is refused with 400.
        assertFails(400, "A phone number is required", call { inviteFriendBySms(token, scheme, ApiRequestInviteFriendBySms("")) })

        // Of the three numbers, only the one that belongs to a member is returned.
        assertEquals(listOf("+35699887766"),
            ok { matchContactsWithLavaMembers(scheme, token, arrayListOf("+35699887766", "+35679123456", "12345")) }.contactMatches)

        ok { requestSendPin(token, scheme, "+35679123456") }
        // Requesting a PIN stores one pins record for the number.
        assertEquals(listOf("+35679123456"), mine("pins").map { it.str("number") })
        assertFails(400, "The PIN is incorrect", call { checkVerificationPin(token, scheme, ApiCheckVerificationPinModel("0")) })
        val pin = mine("pins").single().str("pin")!!
        // The stored PIN is the right one, and checking it marks the customer's mobile number as
        // verified.
        assertTrue(ok { checkVerificationPin(token, scheme, ApiCheckVerificationPinModel(pin)) }.customer.mobileNumberVerified)

        ok { sendMessage(token, scheme, ApiRequestMessage(maria, "Hello", 0, arrayListOf())) }
        // The message text is stored under the customer.
        assertEquals(listOf("Hello"), mine("messages").map { it.str("text") })
    }

    @Test
    fun photoCardPasswordResetAndDeactivation() {
        val bytes = byteArrayOf(1, 2, 3, 4)
        val file = MultipartBody.Part.createFormData("file", "photo.png", bytes.toRequestBody("image/png".toMediaType()))
        val url = ok { uploadPhoto(token, "photo".toRequestBody(), file, scheme) }.url
        // The uploaded bytes must be stored under the last path segment of the returned URL.
        assertArrayEquals(bytes, store.photos[url.substringAfterLast('/')]!!.bytes)

        ok { requestNewCard(token, scheme, maria) }
        // A card request adds one record for the customer.
        assertEquals(1, mine("cardRequests").size)

        ok { requestRestoringPass(scheme, "maria@example.com") }
        // The reset code is read from the store's single passwordResets record.
        val code = store.objects("passwordResets").single().str("code")!!
        assertFails(400, "The reset code is invalid",
            call { resetPassword(scheme, ApiRequestResetPassswordDataModel("0", "New1pass", "maria@example.com", "New1pass")) })
        // The right code stores the new password as it was given.
        ok { resetPassword(scheme, ApiRequestResetPassswordDataModel(code, "New1pass", "maria@example.com", "New1pass")) }
        assertEquals("New1pass", store.find("customers", maria)!!.str("password"))

        @Suppress("DEPRECATION")
        ok { deactivateAccount(scheme, token, maria) }
        // After deactivation the record is marked deleted, the old token gets 401, and a new login
        // gets 403.
        assertTrue(store.find("customers", maria)!!.bool("deleted"))
        assertEquals(401, call { getVisitsNumber(token, scheme, maria) }.errorCode)
        assertFails(403, "This account has been deactivated", call { login(scheme, "maria@example.com", "New1pass") })

        val johnsToken = ok { login(scheme, "john@example.com", "Password1") }.token
        // The second customer deactivates with only the token, no customer id, and is marked
        // deleted as well.
        ok { deactivateAccount(scheme, johnsToken) }
        assertTrue(store.find("customers", "cust-john")!!.bool("deleted"))
    }
}
