// Stands in for the loyalty REST server, which can't be had here: a small working replacement on the JDK's HTTP server,
// listening on 127.0.0.1 only, serving the routes of the app's ApiService (see StubRoutes.kt) from the data in StubStore.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A non-2xx reply: sent with an ErrorResponse-shaped body {code, errorId, errors: [message]}. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

/** A reply other than a 200 JSON one (a handler returns a JsonElement for that, or a String for plain text). */
class Reply(val status: Int, val contentType: String, val bytes: ByteArray) {
    companion object {
        fun json(status: Int, body: JsonElement) = Reply(status, "application/json; charset=utf-8", GsonBuilder().disableHtmlEscaping().create().toJson(body).toByteArray())
    }
}

/** One part of a multipart body. */
class Part(val name: String?, val fileName: String?, val contentType: String?, val bytes: ByteArray)

/** What a route may be called with: OPEN needs nothing, SCHEME a known `Scheme` header, TOKEN that and a valid Bearer token. */
enum class Access { OPEN, SCHEME, TOKEN }

class Route(val method: String, val path: String, val access: Access, val handler: (Call) -> Any) {
    val pattern = path.split('/')
}

/** A request as a handler sees it: path {params}, query values, the scheme and the customer the token belongs to. */
class Call(private val exchange: HttpExchange, val params: Map<String, String>, private val store: StubStore) {
    val body: ByteArray = exchange.requestBody.readBytes()
    private val queries = exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
        decode(it.substringBefore('='), true) to decode(it.substringAfter('=', ""), true)
    } ?: emptyMap()
    lateinit var scheme: JsonObject
    lateinit var me: JsonObject

    val schemeId: String get() = scheme.str("id")!!

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun query(name: String): String? = queries.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

    fun param(name: String): String = params.getValue(name)

    fun json(): JsonObject = try {
        if (body.isEmpty()) JsonObject() else JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) {
        throw HttpError(400, "The request body is not a JSON object")
    }

    /** Refuses (403) a customer id that isn't the caller's own. */
    fun own(customerId: String?): JsonObject {
        if (customerId != null && customerId != me.str("id")) throw HttpError(403, "Not allowed for another customer")
        return me
    }

    /** The parts of a multipart/form-data body. */
    fun parts(): List<Part> {
        val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) throw HttpError(400, "A multipart body is expected")
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { raw ->
            val part = raw.removePrefix("\r\n")
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: ""
            fun attribute(name: String) = Regex("\\b$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            Part(attribute("name"), attribute("filename"),
                head.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim(),
                content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    fun requireSchemeAndToken(access: Access) {
        if (access == Access.TOKEN) {
            val token = header("Authorization")?.removePrefix("Bearer ")?.trim()
            val customer = store.find("customers", store.tokens[token])
            if (customer == null || customer.bool("deleted") || customer.bool("onHold")) throw HttpError(401, "Unauthorized")
            me = customer
        }
        if (access != Access.OPEN) {
            val schemeId = header("Scheme") ?: throw HttpError(400, "The Scheme header is missing")
            scheme = store.find("schemes", schemeId) ?: throw HttpError(404, "Scheme $schemeId not found")
        }
    }
}

private fun decode(text: String, query: Boolean = false): String =
    URLDecoder.decode(if (query) text else text.replace("+", "%2B"), "UTF-8")

/**
 * The stub loyalty server. [port] 0 takes a free one; [dataFile] seeds the data (default: the system property
 * `stubserver.data`, else stubs/server/data.json relative to the working directory, the project root).
 * [url] is the app's base URL for it; [store] holds everything it serves, for tests to check.
 */
class StubServer(port: Int = 0, dataFile: File = File(System.getProperty("stubserver.data") ?: "stubs/server/data.json")) {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)

    val port: Int get() = http.address.port

    val url: String = "http://127.0.0.1:${http.address.port}/"

    val store = try {
        StubStore(dataFile, url)
    } catch (e: Exception) {
        http.stop(0)
        throw e
    }

    private val routes = loyaltyRoutes(store, url)

    init {
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            // one request at a time, so handlers and tests reading [store] under its lock see whole changes
            synchronized(store) { dispatch(exchange) }
        } catch (e: HttpError) {
            errorReply(e.status, e.message ?: "")
        } catch (e: Exception) {
            errorReply(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val segments = exchange.requestURI.rawPath.trim('/').split('/').map { decode(it) }
        val route = routes.filter { route ->
            route.method == exchange.requestMethod && route.pattern.size == segments.size &&
                route.pattern.indices.all { route.pattern[it].startsWith("{") || route.pattern[it].equals(segments[it], ignoreCase = true) }
        }.maxByOrNull { route -> route.pattern.count { !it.startsWith("{") } }
            ?: throw HttpError(404, "No route for ${exchange.requestMethod} ${exchange.requestURI.rawPath}")
        val params = route.pattern.indices.filter { route.pattern[it].startsWith("{") }
            .associate { route.pattern[it].trim('{', '}') to segments[it] }
        val call = Call(exchange, params, store)
        call.requireSchemeAndToken(route.access)
        return when (val result = route.handler(call)) {
            is Reply -> result
            is JsonElement -> Reply.json(200, result)
            else -> Reply(200, "text/plain; charset=utf-8", result.toString().toByteArray())
        }
    }

    private fun errorReply(status: Int, message: String) =
        Reply.json(status, jsonOf("code" to status, "errorId" to newId(), "errors" to listOf(message)))
}
