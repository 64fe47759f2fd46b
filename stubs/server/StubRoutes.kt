// Stands in for the loyalty REST server, which can't be had here: the routes the app's ApiService declares (plus the
// barcode/QR images Repository links to and the photos and pages the data links to), each doing its work on StubStore.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import java.awt.image.BufferedImage
import kotlin.random.Random

private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

private fun message(text: String) = jsonOf("message" to text)

private fun image(matrix: BitMatrix): ByteArray {
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    return png(image)
}

private fun digits(text: String?) = text.orEmpty().filter { it.isDigit() }

fun loyaltyRoutes(store: StubStore, url: String): List<Route> {

    // ---- views: records as the app's models read them ----
    fun inScheme(name: String, call: Call) = store.objects(name).filter { it.str("schemeId") == null || it.str("schemeId") == call.schemeId }

    fun links(customerId: String) = store.objects("alertLinks").filter { it.str("customerId") == customerId }

    fun customerView(customer: JsonObject) = customer.deepCopy().apply {
        remove("password")
        remove("schemeIds")
        add("alerts", array(links(customer.str("id")!!).map { JsonPrimitive(it.str("alertId")) }))
    }

    fun profile(customer: JsonObject) = jsonOf(
        "additionalFields" to array(store.objects("customerAdditionalFields").filter { it.str("customerId") == customer.str("id") }),
        "customer" to customerView(customer))

    fun level(customer: JsonObject) =
        store.find("levels", customer.getAsJsonArray("detailedLevels")?.firstOrNull()?.asJsonObject?.str("levelId"))

    fun customerCouponView(customerCoupon: JsonObject) =
        customerCoupon.deepCopy().apply { add("coupon", store.find("coupons", customerCoupon.str("couponId"))) }

    fun transactionView(transaction: JsonObject) = transaction.deepCopy().apply {
        store.find("outlets", transaction.str("outletId"))?.let { add("outlet", it) }
        store.find("schemes", transaction.str("schemeId"))?.let { add("scheme", it) }
        store.find("customers", transaction.str("customerId"))?.let { add("customer", customerView(it)) }
    }

    fun page(call: Call, items: List<JsonObject>) = array(query(items, call.query("Filters"), call.query("Sorts"),
        call.query("Page")?.toIntOrNull(), call.query("PageSize")?.toIntOrNull()))

    fun customerByNumber(number: String?) = store.objects("customers").firstOrNull { customer ->
        !customer.bool("deleted") && digits(number).isNotEmpty() &&
            (digits(customer.str("mobileNumber")) == digits(number) || digits(customer.str("areaCode") + customer.str("mobileNumber")) == digits(number))
    }

    fun revokeTokens(customerId: String?) = store.tokens.entries.removeIf { it.value == customerId }

    fun savePhoto(call: Call): String {
        val file = call.parts().firstOrNull { it.fileName != null } ?: throw HttpError(400, "The request has no file part")
        val id = newId()
        store.photos[id] = StubStore.Photo(file.contentType ?: "application/octet-stream", file.bytes)
        return "${url}api/Photo/$id"
    }

    fun addTransaction(call: Call, customerId: String, type: String, points: Double, description: String, extra: JsonObject = JsonObject()) =
        store.add("transactions", jsonOf("id" to newId(), "customerId" to customerId, "schemeId" to call.schemeId,
            "transactionType" to store.transactionType(type), "monetaryValue" to 0.0, "saleCurrency" to call.scheme.str("currency"),
            "pointValue" to points, "allocatedPointValue" to points, "cachedResultantPointValue" to store.points(customerId) + store.signedPoints(store.transactionType(type), points),
            "deleted" to false, "description" to description, "transactionDate" to now(), "createdDate" to now(), "updatedDate" to now(),
            "couponsUsed" to JsonArray(), "lineItems" to JsonArray()).apply { extra.entrySet().forEach { add(it.key, it.value) } })

    fun barcodeImage(code: String?, format: BarcodeFormat, width: Int, height: Int): Reply {
        if (code.isNullOrEmpty()) throw HttpError(400, "No code given")
        val matrix = try {
            MultiFormatWriter().encode(code, format, width, height)
        } catch (e: IllegalArgumentException) {
            throw HttpError(400, "Can't encode $code: ${e.message}")
        }
        return Reply(200, "image/png", image(matrix))
    }

    val routes = ArrayList<Route>()
    fun route(method: String, path: String, access: Access, handler: (Call) -> Any) = routes.add(Route(method, path, access, handler))
    val open = Access.OPEN
    val scheme = Access.SCHEME
    val token = Access.TOKEN

    // ---- session ----
    route("POST", "api/Token", scheme) { call ->
        val body = call.json()
        val customer = store.customerByEmail(body.str("username") ?: body.str("email"))
            ?.takeIf { it.getAsJsonArray("schemeIds")?.any { id -> id.asString == call.schemeId } == true }
        if (customer == null || customer.str("password") != body.str("password")) throw HttpError(401, "Invalid email or password")
        if (customer.bool("deleted")) throw HttpError(403, "This account has been deactivated")
        if (customer.bool("onHold")) throw HttpError(403, "This account is suspended")
        val newToken = newId().replace("-", "") + newId().replace("-", "")
        store.tokens[newToken] = customer.str("id")!!
        customer.addProperty("lastConnectedDate", now())
        jsonOf("token" to newToken, "userId" to customer.str("id"), "tokenType" to "Bearer")
    }

    route("DELETE", "api/Token", open) { call ->
        if (store.tokens.remove(call.header("Authorization")?.removePrefix("Bearer ")?.trim()) == null) throw HttpError(401, "Unauthorized")
        message("Logged out")
    }

    // ---- customers ----
    route("POST", "api/Customer", scheme) { call ->
        val body = call.json()
        val input = body.getAsJsonObject("customer") ?: throw HttpError(400, "The customer is missing")
        val email = input.str("email")?.trim()
        if (email.isNullOrEmpty() || !email.contains("@")) throw HttpError(400, "A valid email is required")
        if (input.str("password").isNullOrEmpty()) throw HttpError(400, "A password is required")
        if (store.customerByEmail(email) != null) throw HttpError(400, "A customer with the email $email already exists")
        val id = newId()
        val firstLevel = inScheme("levels", call).minByOrNull { it.num("threshold") }
        var barCode: String
        do { barCode = "20" + (1..11).map { Random.nextInt(10) }.joinToString("") } while (store.objects("customers").any { it.str("barCode") == barCode })
        val customer = jsonOf("id" to id, "email" to email, "firstName" to input.str("firstName"), "lastName" to input.str("lastName"),
            "name" to "${input.str("firstName").orEmpty()} ${input.str("lastName").orEmpty()}".trim(), "password" to input.str("password"),
            "barCode" to barCode, "createdDate" to now(), "updatedDate" to now(),
            "signUpPlatform" to (input.str("signUpPlatform") ?: input.str("signupPlatform") ?: "Android"),
            "onHold" to false, "deleted" to false, "emailVerified" to false, "mobileNumberVerified" to false,
            "marketingSub" to (input.get("marketingSub")?.takeUnless { it.isJsonNull }?.asBoolean ?: false),
            "gender" to (input.get("gender")?.takeUnless { it.isJsonNull }?.asInt ?: 3),
            "detailedLevels" to array(listOfNotNull(firstLevel?.let {
                jsonOf("levelId" to it.str("id"), "tierId" to it.str("tierId"), "schemeId" to call.schemeId, "createdDate" to now(), "updatedDate" to now())
            })),
            "schemeIds" to listOf(call.schemeId), "referralCode" to input.str("referralCode"), "device" to (input.get("device") ?: input.get("deviceId")))
        listOf("dob", "areaCode", "mobileNumber", "addressLine1", "addressLine2", "town", "state", "postCode", "country")
            .forEach { field -> input.str(field)?.let { customer.addProperty(field, it) } }
        store.add("customers", customer)
        val fields = (body.getAsJsonArray("additionalFields") ?: body.getAsJsonArray("customFields") ?: JsonArray()).map { it.asJsonObject }
        fields.forEach { field ->
            store.add("customerAdditionalFields", jsonOf("id" to newId(), "customerId" to id, "schemeId" to call.schemeId,
                "key" to field.str("key"), "name" to field.str("name"), "value" to field.str("value"), "internal" to false,
                "createdDate" to now(), "updatedDate" to now()))
        }
        Reply.json(201, jsonOf("additionalFields" to array(fields), "customer" to customerView(customer)))
    }

    route("GET", "api/Customer/{customerId}", token) { call -> profile(call.own(call.param("customerId"))) }

    route("PUT", "api/Customer", token) { call ->
        val body = call.json()
        val input = body.getAsJsonObject("customer") ?: throw HttpError(400, "The customer is missing")
        val customer = call.own(input.str("id"))
        val email = input.str("email")?.trim()
        if (email != null) {
            if (!email.contains("@")) throw HttpError(400, "A valid email is required")
            if (store.customerByEmail(email).let { it != null && it !== customer }) throw HttpError(400, "A customer with the email $email already exists")
        }
        listOf("email", "firstName", "lastName", "dob", "gender", "areaCode", "mobileNumber", "addressLine1", "addressLine2",
            "town", "state", "postCode", "country", "marketingSub").forEach { field ->
            input.get(field)?.takeUnless { it.isJsonNull }?.let { customer.add(field, it) }
        }
        customer.addProperty("name", "${customer.str("firstName").orEmpty()} ${customer.str("lastName").orEmpty()}".trim())
        customer.addProperty("updatedDate", now())
        body.getAsJsonArray("additionalFields")?.map { it.asJsonObject }?.forEach { field ->
            val existing = store.objects("customerAdditionalFields").firstOrNull {
                it.str("customerId") == customer.str("id") && (it.str("id") == field.str("id") || it.str("key") == field.str("key"))
            }
            if (existing != null) {
                existing.add("value", field.get("value"))
                existing.addProperty("updatedDate", now())
            } else {
                store.add("customerAdditionalFields", jsonOf("id" to newId(), "customerId" to customer.str("id"), "schemeId" to call.schemeId,
                    "key" to field.str("key"), "name" to (field.str("name") ?: field.str("key")), "value" to field.str("value"),
                    "internal" to false, "createdDate" to now(), "updatedDate" to now()))
            }
        }
        profile(customer)
    }

    route("GET", "api/Customer/{customerId}/BasicInfo", token) { call ->
        val customer = call.own(call.param("customerId"))
        val points = store.points(customer.str("id")!!)
        jsonOf("customerId" to customer.str("id"), "firstName" to customer.str("firstName"), "lastName" to customer.str("lastName"),
            "barCode" to customer.str("barCode"), "imageUrl" to customer.str("profileImageUrl"), "currency" to call.scheme.str("currency"),
            "points" to points.toInt(), "money" to Math.round(points / call.scheme.num("pointRedemptionPerCurrency") * 100) / 100.0,
            "tierColor" to (level(customer)?.str("color") ?: call.scheme.str("color")))
    }

    route("GET", "api/Customer/{customerId}/Visits", token) { call ->
        val id = call.own(call.param("customerId")).str("id")
        jsonOf("visits" to store.objects("transactions").count {
            it.str("customerId") == id && !it.bool("deleted") && it.num("transactionType").toInt() == store.transactionType("PURCHASE")
        })
    }

    route("GET", "api/Customer/{customerId}/Schemes", token) { call ->
        val ids = call.own(call.param("customerId")).getAsJsonArray("schemeIds")?.map { it.asString } ?: emptyList()
        array(store.objects("schemes").filter { it.str("id") in ids })
    }

    route("GET", "api/Customer/AdditionalFieldExists", scheme) { call ->
        jsonOf("exists" to inScheme("customerAdditionalFields", call).any {
            it.str("key") == call.query("key") && it.str("value") == call.query("value") && it.str("customerId") != call.query("excludedCustomerId")
        })
    }

    route("POST", "api/Customer/{customerId}/ProfileImage", token) { call ->
        val customer = call.own(call.param("customerId"))
        customer.addProperty("profileImageUrl", savePhoto(call))
        customer.addProperty("updatedDate", now())
        profile(customer)
    }

    route("POST", "api/Photo", token) { call -> jsonOf("url" to savePhoto(call)) }

    route("POST", "api/Customer/ChangePassword", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("id"))
        if (customer.str("password") != body.str("currentPassword")) throw HttpError(400, "The current password is incorrect")
        val newPassword = body.str("newPassword")
        if (newPassword.isNullOrEmpty()) throw HttpError(400, "The new password is empty")
        if (body.str("confirmNewPassword") != null && body.str("confirmNewPassword") != newPassword) throw HttpError(400, "The new passwords do not match")
        customer.addProperty("password", newPassword)
        customer.addProperty("updatedDate", now())
        message("The password has been changed")
    }

    route("POST", "api/Customer/ForgotPassword", scheme) { call ->
        val email = call.json().str("email")
        val customer = store.customerByEmail(email)?.takeIf { !it.bool("deleted") } ?: throw HttpError(404, "No customer has the email $email")
        store.list("passwordResets").removeAll { it.asJsonObject.str("email") == customer.str("email") }
        store.add("passwordResets", jsonOf("email" to customer.str("email"), "code" to (100000 + Random.nextInt(900000)).toString(), "createdDate" to now()))
        "A password reset code has been sent to ${customer.str("email")}"
    }

    route("POST", "api/Customer/ResetPassword", scheme) { call ->
        val body = call.json()
        val reset = store.objects("passwordResets").firstOrNull { it.str("email").equals(body.str("email"), ignoreCase = true) && it.str("code") == body.str("code") }
            ?: throw HttpError(400, "The reset code is invalid")
        val password = body.str("password")
        if (password.isNullOrEmpty()) throw HttpError(400, "The password is empty")
        if (password != body.str("confirmPassword")) throw HttpError(400, "The passwords do not match")
        store.customerByEmail(reset.str("email"))!!.addProperty("password", password)
        store.remove("passwordResets", reset)
        message("The password has been reset")
    }

    route("POST", "api/Customer/Deactivate", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("id") ?: body.str("customerId") ?: body.str("userId"))
        customer.addProperty("deleted", true)
        customer.addProperty("updatedDate", now())
        revokeTokens(customer.str("id"))
        message("The account has been deactivated")
    }

    route("POST", "api/Customer/{customerId}/Suspend", scheme) { call ->
        val customer = store.find("customers", call.param("customerId"))
            ?.takeIf { it.getAsJsonArray("schemeIds")?.any { id -> id.asString == call.schemeId } == true }
            ?: throw HttpError(404, "Customer ${call.param("customerId")} not found")
        customer.addProperty("onHold", true)
        customer.addProperty("updatedDate", now())
        revokeTokens(customer.str("id"))
        message("The account has been suspended")
    }

    route("POST", "api/Customer/MatchContacts", token) { call ->
        val contacts = call.json().getAsJsonArray("contacts")?.map { it.asString } ?: emptyList()
        jsonOf("contactMatches" to contacts.filter { customerByNumber(it).let { found -> found != null && found !== call.me } })
    }

    route("POST", "api/Customer/InviteFriend", token) { call ->
        val body = call.json()
        val email = body.str("inviteEmail")
        if (email.isNullOrEmpty() || !email.contains("@")) throw HttpError(400, "A valid email is required")
        if (store.customerByEmail(email) != null) throw HttpError(400, "$email is already a member")
        store.add("invitations", jsonOf("id" to newId(), "customerId" to call.me.str("id"), "email" to email,
            "name" to body.str("name"), "surname" to body.str("surname"), "createdDate" to now()))
        message("An invitation has been sent to $email")
    }

    route("POST", "api/Customer/InviteFriendsByEmail", token) { call ->
        val body = call.json()
        val emails = body.getAsJsonArray("InviteEmails")?.map { it.asString }?.filter { it.contains("@") && store.customerByEmail(it) == null } ?: emptyList()
        emails.forEach { store.add("invitations", jsonOf("id" to newId(), "customerId" to call.me.str("id"), "email" to it,
            "callbackUrl" to body.str("CallbackUrl"), "createdDate" to now())) }
        message("${emails.size} invitation(s) sent")
    }

    route("POST", "api/Customer/InviteFriendBySms", token) { call ->
        val body = call.json()
        val number = body.str("number")
        if (digits(number).isEmpty()) throw HttpError(400, "A phone number is required")
        if (customerByNumber(number) != null) throw HttpError(400, "$number is already a member")
        store.add("invitations", body.deepCopy().apply {
            addProperty("id", newId()); addProperty("customerId", call.me.str("id")); addProperty("createdDate", now())
        })
        message("An invitation has been sent to $number")
    }

    route("POST", "api/Customer/SendPin", token) { call ->
        val number = call.json().str("number")
        if (digits(number).isEmpty()) throw HttpError(400, "A phone number is required")
        store.list("pins").removeAll { it.asJsonObject.str("customerId") == call.me.str("id") }
        store.add("pins", jsonOf("customerId" to call.me.str("id"), "number" to number,
            "pin" to (1000 + Random.nextInt(9000)).toString(), "createdDate" to now()))
        message("A PIN has been sent to $number")
    }

    route("POST", "api/Customer/CheckPin", token) { call ->
        val body = call.json()
        val pin = store.objects("pins").firstOrNull {
            it.str("customerId") == call.me.str("id") && it.str("pin") == body.str("pin")
        } ?: throw HttpError(400, "The PIN is incorrect")
        store.remove("pins", pin)
        call.me.addProperty("mobileNumberVerified", true)
        jsonOf("customer" to jsonOf("emailVerified" to call.me.bool("emailVerified"), "mobileNumberVerified" to true))
    }

    // ---- alerts ----
    fun alerts(call: Call, customerId: String?): JsonArray {
        val id = call.own(customerId).str("id")!!
        return array(query(links(id).mapNotNull { store.find("alerts", it.str("alertId")) }, null, call.query("Sorts")))
    }
    route("GET", "api/Alert", token) { call -> alerts(call, call.query("customerId")) }

    route("GET", "api/AlertLinked", token) { call ->
        page(call, links(call.me.str("id")!!).filter { !it.bool("isDeleted") }.map { link ->
            link.deepCopy().apply {
                add("alert", store.find("alerts", link.str("alertId")))
                add("customer", customerView(call.me))
            }
        })
    }

    route("DELETE", "api/Customer/{customerId}/Alert/{alertId}", token) { call ->
        val id = call.own(call.param("customerId")).str("id")
        val link = links(id!!).firstOrNull { it.str("alertId") == call.param("alertId") || it.str("id") == call.param("alertId") }
            ?: throw HttpError(404, "Alert ${call.param("alertId")} not found")
        store.remove("alertLinks", link)
        JsonObject()
    }

    // ---- coupons ----
    route("GET", "api/Coupon/{couponId}", token) { call ->
        inScheme("coupons", call).firstOrNull { it.str("id") == call.param("couponId") } ?: throw HttpError(404, "Coupon ${call.param("couponId")} not found")
    }

    route("GET", "api/CustomerCoupon", token) { call ->
        page(call, inScheme("customerCoupons", call).filter { it.str("customerId") == call.me.str("id") }.map { customerCouponView(it) })
    }

    route("POST", "api/Customer/{customerId}/Coupon/{couponId}", token) { call ->
        val customer = call.own(call.param("customerId"))
        val coupon = inScheme("coupons", call).firstOrNull { it.str("id") == call.param("couponId") }
            ?: throw HttpError(404, "Coupon ${call.param("couponId")} not found")
        if (!coupon.bool("valid")) throw HttpError(400, "The coupon is no longer valid")
        if (store.objects("customerCoupons").any { it.str("customerId") == customer.str("id") && it.str("couponId") == coupon.str("id") }) {
            throw HttpError(400, "The coupon has already been added")
        }
        customerCouponView(store.add("customerCoupons", jsonOf("id" to newId(), "schemeId" to call.schemeId, "couponId" to coupon.str("id"),
            "customerId" to customer.str("id"), "favorite" to false, "barCode" to "C" + digits(newId()).take(11),
            "usesLeft" to coupon.num("initialNumberOfUses").toInt(), "initialNumberOfUses" to coupon.num("initialNumberOfUses").toInt(),
            "from" to coupon.str("from"), "to" to coupon.str("until"), "usedDates" to JsonArray(), "createdDate" to now(), "updatedDate" to now())))
    }

    fun ownCoupon(call: Call): JsonObject {
        val customerCoupon = store.find("customerCoupons", call.param("customerCouponId"))
            ?: throw HttpError(404, "Coupon ${call.param("customerCouponId")} not found")
        call.own(customerCoupon.str("customerId"))
        return customerCoupon
    }

    route("POST", "api/CustomerCoupon/{customerCouponId}/Use", token) { call ->
        val customerCoupon = ownCoupon(call)
        val coupon = store.find("coupons", customerCoupon.str("couponId"))!!
        if (!coupon.bool("valid")) throw HttpError(400, "The coupon is no longer valid")
        if (customerCoupon.num("usesLeft") <= 0) throw HttpError(400, "The coupon has no uses left")
        val outletId = call.query("outletId")
        if (outletId != null && store.find("outlets", outletId) == null) throw HttpError(404, "Outlet $outletId not found")
        val outlets = coupon.getAsJsonArray("outletId")?.map { it.asString } ?: emptyList()
        if (outlets.isNotEmpty() && outletId !in outlets) throw HttpError(400, "The coupon can't be used at this outlet")
        customerCoupon.addProperty("usesLeft", customerCoupon.num("usesLeft").toInt() - 1)
        customerCoupon.getAsJsonArray("usedDates").add(now())
        customerCoupon.addProperty("updatedDate", now())
        customerCouponView(customerCoupon)
    }

    route("PUT", "api/CustomerCoupon/{customerCouponId}/ToggleFavorite", token) { call ->
        val customerCoupon = ownCoupon(call)
        customerCoupon.addProperty("favorite", !customerCoupon.bool("favorite"))
        customerCouponView(customerCoupon)
    }

    // ---- transactions ----
    route("GET", "api/Transaction", token) { call ->
        page(call, inScheme("transactions", call).filter { it.str("customerId") == call.me.str("id") }.map { transactionView(it) })
    }

    route("POST", "api/Transaction/Split", token) { call ->
        val body = call.json()
        val transaction = store.find("transactions", body.str("transactionId")) ?: throw HttpError(404, "Transaction ${body.str("transactionId")} not found")
        call.own(transaction.str("customerId"))
        if (transaction.bool("isSplitted")) throw HttpError(400, "The transaction has already been split")
        val shares = body.getAsJsonArray("amountsForUser")?.map { it.asJsonObject } ?: emptyList()
        if (shares.isEmpty()) throw HttpError(400, "No one to split with")
        if (shares.sumOf { it.num("amount") } > transaction.num("monetaryValue")) throw HttpError(400, "The amounts exceed the transaction's value")
        transaction.add("splittedBetween", array(shares.map { share ->
            val customer = customerByNumber(share.str("number")) ?: throw HttpError(400, "No member has the number ${share.str("number")}")
            jsonOf("customerId" to customer.str("id"), "firstName" to customer.str("firstName"), "lastName" to customer.str("lastName"),
                "number" to share.str("number"), "amount" to share.num("amount"))
        }))
        transaction.addProperty("isSplitted", true)
        transaction.addProperty("updatedDate", now())
        transactionView(transaction)
    }

    route("POST", "api/Transaction/SendPoints", token) { call ->
        val body = call.json()
        val amount = body.num("amount")
        val target = customerByNumber(body.str("toNumber")) ?: throw HttpError(400, "No member has the number ${body.str("toNumber")}")
        val myId = call.me.str("id")!!
        if (target === call.me) throw HttpError(400, "Points can't be sent to oneself")
        if (amount <= 0) throw HttpError(400, "The amount must be positive")
        if (amount > store.points(myId)) throw HttpError(400, "Not enough points")
        val sent = addTransaction(call, myId, "NEGATIVE_ADJUSTMENT", amount, "Points sent to ${body.str("toNumber")}",
            jsonOf("isSendPointsAction" to true))
        val received = addTransaction(call, target.str("id")!!, "POSITIVE_ADJUSTMENT", amount, "Points received",
            jsonOf("isSendPointsAction" to true, "sourceTransactionId" to sent.str("id")))
        sent.addProperty("targetTransactionId", received.str("id"))
        message("${amount.toInt()} points sent to ${body.str("toNumber")}")
    }

    // ---- products, rewards, lotteries ----
    route("GET", "api/Product", token) { call -> page(call, inScheme("products", call)) }

    route("POST", "api/Product/Checkout", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("customerId"))
        val product = inScheme("products", call).firstOrNull { it.str("id") == body.str("productId") }
            ?: throw HttpError(404, "Product ${body.str("productId")} not found")
        val cost = product.num("pointsRequired")
        if (cost > store.points(customer.str("id")!!)) throw HttpError(400, "Not enough points")
        val outletId = body.str("outletId")?.takeIf { store.find("outlets", it) != null }
        transactionView(addTransaction(call, customer.str("id")!!, "REDEEM", cost, "Redeemed ${product.str("name")}",
            jsonOf("outletId" to outletId, "posId" to body.str("posId"), "productId" to product.str("id"),
                "address" to body.get("address"), "receiveBy" to body.get("receiveBy"))))
    }

    route("GET", "api/Reward", token) { call -> page(call, inScheme("rewards", call)) }
    route("GET", "api/Lottery", token) { call -> page(call, inScheme("lotteries", call)) }
    route("GET", "api/LotteryReward", token) { call -> page(call, inScheme("lotteryRewards", call)) }

    // ---- scheme data ----
    route("GET", "api/Scheme", scheme) { call ->
        jsonOf("scheme" to call.scheme, "additionalFields" to array(inScheme("schemeAdditionalFields", call).filter { !it.bool("internal") }))
    }
    route("GET", "api/AdditionalSchemeField/{key}", scheme) { call ->
        inScheme("schemeAdditionalFields", call).firstOrNull { it.str("key") == call.param("key") }
            ?: throw HttpError(404, "The scheme has no field ${call.param("key")}")
    }
    route("GET", "api/Level", token) { call -> page(call, inScheme("levels", call)) }
    route("GET", "api/Level/{levelId}", token) { call ->
        inScheme("levels", call).firstOrNull { it.str("id") == call.param("levelId") } ?: throw HttpError(404, "Level ${call.param("levelId")} not found")
    }
    route("GET", "api/Category", token) { call -> page(call, inScheme("categories", call)) }
    route("GET", "api/Franchise", token) { call -> page(call, inScheme("franchises", call)) }
    route("GET", "api/Outlet", token) { call -> page(call, inScheme("outlets", call)) }
    route("GET", "api/CurrencyPointConversionOverride", token) { call -> page(call, inScheme("conversionRates", call)) }
    route("GET", "api/Town", scheme) { call ->
        val language = call.query("locale").orEmpty().substringBefore('_').substringBefore('-').lowercase()
        val towns = store.objects("towns").filter { it.str("locale") == language }
        page(call, towns.ifEmpty { store.objects("towns").filter { it.str("locale") == call.scheme.str("defaultLocale") } })
    }
    route("GET", "api/AreaCode", open) { call -> page(call, store.objects("areaCodes")) }
    route("GET", "api/Country", open) { call -> page(call, store.objects("countries")) }

    // ---- push tokens, cards, messages ----
    route("POST", "api/PushToken", scheme) { call ->
        val body = call.json()
        val customer = store.find("customers", body.str("customerId")) ?: throw HttpError(404, "Customer ${body.str("customerId")} not found")
        if (body.str("token").isNullOrEmpty()) throw HttpError(400, "The push token is empty")
        val existing = store.objects("pushTokens").firstOrNull { it.str("token") == body.str("token") }
        existing?.apply { addProperty("customerId", customer.str("id")); addProperty("updatedDate", now()) }
            ?: store.add("pushTokens", jsonOf("id" to newId(), "customerId" to customer.str("id"), "schemeId" to call.schemeId,
                "token" to body.str("token"), "createdDate" to now(), "updatedDate" to now()))
    }

    route("PUT", "api/PushToken", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("customerId"))
        val pushToken = store.objects("pushTokens").firstOrNull { it.str("customerId") == customer.str("id") && it.str("token") == body.str("oldPushToken") }
            ?: throw HttpError(404, "Push token ${body.str("oldPushToken")} not found")
        pushToken.addProperty("token", body.str("newPushToken"))
        pushToken.addProperty("updatedDate", now())
        pushToken
    }

    route("DELETE", "api/PushToken", token) { call ->
        val pushToken = call.query("token")
        val removed = store.list("pushTokens").removeAll {
            it.asJsonObject.str("customerId") == call.me.str("id") && (pushToken == null || it.asJsonObject.str("token") == pushToken)
        }
        message(if (removed) "Unsubscribed" else "No push token to remove")
    }

    route("POST", "api/Card", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("customerId"))
        store.add("cardRequests", jsonOf("id" to newId(), "customerId" to customer.str("id"), "schemeId" to call.schemeId,
            "status" to "Requested", "createdDate" to now()))
    }

    route("POST", "api/Message", token) { call ->
        val body = call.json()
        val customer = call.own(body.str("customerId"))
        if (body.str("text").isNullOrBlank()) throw HttpError(400, "The message is empty")
        store.add("messages", body.deepCopy().apply {
            addProperty("id", newId()); addProperty("customerId", customer.str("id")); addProperty("schemeId", call.schemeId)
            addProperty("createdDate", now())
        })
    }

    // ---- images and pages the app's URLs point at ----
    route("GET", "api/BarCode/barcode", open) { call -> barcodeImage(call.query("barcode"), BarcodeFormat.CODE_128, 600, 200) }
    route("GET", "api/BarCode/qrcode", open) { call -> barcodeImage(call.query("qrcode"), BarcodeFormat.QR_CODE, 400, 400) }
    route("GET", "api/Photo/{photoId}", open) { call ->
        val photo = store.photos[call.param("photoId")] ?: throw HttpError(404, "Photo ${call.param("photoId")} not found")
        Reply(200, photo.contentType, photo.bytes)
    }
    route("GET", "api/Page/{name}", open) { call ->
        val page = store.data.getAsJsonObject("pages")?.get(call.param("name"))?.asString ?: throw HttpError(404, "Page ${call.param("name")} not found")
        Reply(200, "text/html; charset=utf-8", page.toByteArray())
    }
    return routes
}
