// Stands in for the loyalty REST server, which can't be had here: the in-memory data of the stub server,
// seeded from a data file (stubs/server/data.json), with the generic Filters / Sorts / Page handling of its lists.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO

/**
 * All the server holds: [data] has one JSON array per collection ("customers", "transactions", ...), as in the data file;
 * [tokens] maps each session token handed out to its customer's id; [photos] keeps uploaded (and seeded) images by id.
 * Every "${url}" in the data file is replaced by the server's base URL.
 */
class StubStore(dataFile: File, baseUrl: String) {

    class Photo(val contentType: String, val bytes: ByteArray)

    val data: JsonObject = JsonParser.parseString(dataFile.readText().replace("\${url}", baseUrl)).asJsonObject
    val tokens = LinkedHashMap<String, String>()
    val photos = LinkedHashMap<String, Photo>()

    init {
        // "images": {"id": "#rrggbb"} - plain coloured squares for the seeded image URLs (baseUrl + "api/Photo/id")
        data.getAsJsonObject("images")?.entrySet()?.forEach { (id, colour) ->
            val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color.decode(colour.asString); fillRect(0, 0, 96, 96); dispose() }
            photos[id] = Photo("image/png", png(image))
        }
    }

    fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun objects(name: String): List<JsonObject> = list(name).map { it.asJsonObject }

    fun find(name: String, id: String?): JsonObject? = objects(name).firstOrNull { it.str("id") == id }

    fun add(name: String, item: JsonObject): JsonObject = item.also { list(name).add(it) }

    fun remove(name: String, item: JsonObject) = list(name).remove(item)

    fun customerByEmail(email: String?): JsonObject? =
        objects("customers").firstOrNull { it.str("email").equals(email, ignoreCase = true) }

    /** The type number of a transaction kind, from the data file's "transactionTypes" (e.g. "REDEEM"). */
    fun transactionType(name: String): Int = data.getAsJsonObject("transactionTypes").get(name).asInt

    /** Points of a transaction as they change the balance: the app shows REDEEM and NEGATIVE_ADJUSTMENT amounts unsigned, as taken off. */
    fun signedPoints(type: Int, points: Double): Double =
        if (type == transactionType("REDEEM") || type == transactionType("NEGATIVE_ADJUSTMENT")) -points else points

    fun points(customerId: String): Double =
        objects("transactions").filter { it.str("customerId") == customerId && !it.bool("deleted") }
            .sumOf { signedPoints(it.num("transactionType").toInt(), it.num("pointValue")) }
}

fun newId(): String = UUID.randomUUID().toString()

fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

fun png(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.num(name: String): Double = get(name)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (key, value) ->
        when (value) {
            null -> Unit
            is JsonElement -> add(key, value)
            is String -> addProperty(key, value)
            is Number -> addProperty(key, value)
            is Boolean -> addProperty(key, value)
            is Iterable<*> -> add(key, JsonArray().apply { value.forEach { add(it as? JsonElement ?: JsonPrimitive(it.toString())) } })
            else -> addProperty(key, value.toString())
        }
    }
}

/** The value at a dotted path ("coupon.valid") of a JSON object, or null. */
private fun JsonObject.at(path: String): JsonElement? =
    path.split('.').fold(this as JsonElement?) { element, name ->
        (element as? JsonObject)?.entrySet()?.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
    }?.takeUnless { it.isJsonNull }

private fun JsonElement.text(): String = if (isJsonPrimitive) asString else toString()

private val filterTerm = Regex("^\\s*([A-Za-z0-9.]+)\\s*(==\\*?|!=\\*?|!@=\\*?|!_=\\*?|@=\\*?|_=\\*?|>=|<=|>|<)(.*)$")

private fun compareValues(a: String, b: String): Int {
    val x = a.toDoubleOrNull()
    val y = b.toDoubleOrNull()
    return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
}

/**
 * Filters ("customerId==X,hidden==false": comma = and, "|" between values = or; operators == != > < >= <= @= (contains)
 * _= (starts with), !@= !_=, a trailing * = ignoring case; a field compared as a string), Sorts ("-createdDate,name":
 * leading minus = descending) and Page (from 1) / PageSize, when given, applied to a list of JSON objects.
 */
fun query(items: List<JsonObject>, filters: String?, sorts: String?, page: Int? = null, pageSize: Int? = null): List<JsonObject> {
    var result = items
    filters?.split(',')?.filter { it.isNotBlank() }?.forEach { term ->
        val match = filterTerm.matchEntire(term) ?: throw HttpError(400, "Invalid filter: $term")
        val (field, operator, values) = match.destructured
        val ignoreCase = operator.endsWith("*")
        val op = operator.removeSuffix("*")
        result = result.filter { item ->
            val value = item.at(field)?.text()
            val test = { wanted: String ->
                when (op) {
                    "==" -> (value ?: "null").equals(wanted, ignoreCase)
                    "!=" -> !(value ?: "null").equals(wanted, ignoreCase)
                    "@=" -> value != null && value.contains(wanted, ignoreCase)
                    "!@=" -> value == null || !value.contains(wanted, ignoreCase)
                    "_=" -> value != null && value.startsWith(wanted, ignoreCase)
                    "!_=" -> value == null || !value.startsWith(wanted, ignoreCase)
                    ">" -> value != null && compareValues(value, wanted) > 0
                    "<" -> value != null && compareValues(value, wanted) < 0
                    ">=" -> value != null && compareValues(value, wanted) >= 0
                    else -> value != null && compareValues(value, wanted) <= 0
                }
            }
            val alternatives = values.split('|')
            if (op.startsWith("!")) alternatives.all(test) else alternatives.any(test)
        }
    }
    sorts?.split(',')?.filter { it.isNotBlank() }?.reversed()?.forEach { sort ->
        val field = sort.trim().removePrefix("-")
        val sign = if (sort.trim().startsWith("-")) -1 else 1
        result = result.sortedWith(Comparator { a, b ->
            val x = a.at(field)
            val y = b.at(field)
            when {
                x == null || y == null -> (if (x == null) 1 else 0) - (if (y == null) 1 else 0)
                x.isJsonPrimitive && x.asJsonPrimitive.isNumber && y.isJsonPrimitive && y.asJsonPrimitive.isNumber -> sign * x.asDouble.compareTo(y.asDouble)
                else -> sign * x.text().compareTo(y.text())
            }
        })
    }
    if (pageSize != null && pageSize > 0) {
        result = result.drop((maxOf(page ?: 1, 1) - 1) * pageSize).take(pageSize)
    }
    return result
}
