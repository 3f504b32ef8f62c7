// Replacement for the app's backend (the server behind data/api/ApiService.kt, which can't be had here): the HTTP
// side. It answers every endpoint the app calls from the in-memory state in StubState.kt, seeded from seed.json.
package com.brinorio.entregas.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import okhttp3.MultipartReader
import okio.buffer
import okio.source

/** An error answer: the status code and a {"message": ...} body, as the app's error handling reads it. */
class ApiError(val code: Int, message: String) : Exception(message)

/** A file part of a multipart request; only its name and size are kept. */
class Upload(val field: String, val filename: String, val size: Int)

/** One parsed request: JSON body, form or multipart text fields, and uploaded files. */
class Req(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val json: JsonObject?,
    val fields: Map<String, List<String>>,
    val files: List<Upload>,
) {
    /** A text value from the form/multipart fields or the JSON body; blank counts as absent. */
    fun str(name: String): String? =
        (fields[name]?.firstOrNull() ?: json?.get(name)?.takeUnless { it.isJsonNull }?.asString)?.takeIf { it.isNotBlank() }

    fun int(name: String): Int? = str(name)?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
    fun double(name: String): Double? = str(name)?.toDoubleOrNull()
    fun bool(name: String): Boolean = str(name).let { it == "1" || it.equals("true", ignoreCase = true) }
    fun header(name: String): String? = headers[name.lowercase()]
}

class ApiStubServer(val port: Int = 8080, seed: JsonObject = loadSeed()) {
    val state = StubState(seed)
    private val gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null

    /** Answers already given, by idempotency key: a repeated key gets the first answer and changes nothing. */
    private val answered = HashMap<String, Pair<Int, String?>>()

    fun start(): ApiStubServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            synchronized(state) { dispatch(parse(exchange)) }
        } catch (e: ApiError) {
            e.code to gson.toJson(mapOf("message" to e.message))
        } catch (e: Exception) {
            422 to gson.toJson(mapOf("message" to "Requisição inválida: ${e.message}"))
        }
        if (code >= 400) println("[api-stub] ${exchange.requestMethod} ${exchange.requestURI} -> $code $body")
        val bytes = body?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun parse(exchange: HttpExchange): Req {
        val uri = exchange.requestURI
        val query = splitForm(uri.rawQuery).mapValues { it.value.first() }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val type = headers["content-type"].orEmpty()
        val raw = exchange.requestBody.readBytes()
        var json: JsonObject? = null
        var fields: Map<String, List<String>> = emptyMap()
        val files = ArrayList<Upload>()
        when {
            type.startsWith("application/json") && raw.isNotEmpty() ->
                json = JsonParser.parseString(String(raw)).takeIf { it.isJsonObject }?.asJsonObject
            type.startsWith("application/x-www-form-urlencoded") -> fields = splitForm(String(raw))
            type.startsWith("multipart/") -> {
                val boundary = type.substringAfter("boundary=").trim('"')
                val textFields = HashMap<String, MutableList<String>>()
                MultipartReader(raw.inputStream().source().buffer(), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"].orEmpty()
                        val name = Regex("""name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
                        val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                        if (filename != null) {
                            files += Upload(name, filename, part.body.readByteArray().size)
                        } else {
                            textFields.getOrPut(name) { ArrayList() } += part.body.readUtf8()
                        }
                    }
                }
                fields = textFields
            }
        }
        return Req(exchange.requestMethod, uri.path.trimStart('/'), query, headers, json, fields, files)
    }

    private fun splitForm(raw: String?): Map<String, List<String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.groupBy(
            { URLDecoder.decode(it.substringBefore('='), "UTF-8") },
            { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") },
        )

    private fun dispatch(req: Req): Pair<Int, String?> {
        val driverId = if (req.path.startsWith("api/driver/") || req.path == "api/auth/logout") {
            val token = req.header("Authorization")?.removePrefix("Bearer ")?.trim()
            state.driverForToken(token) ?: throw ApiError(401, "Não autenticado.")
        } else null
        val key = (req.header("Idempotency-Key") ?: req.str("client_event_id"))
            ?.takeIf { req.method == "POST" }?.let { "$driverId:$it" }
        key?.let { answered[it] }?.let { return it }
        val result = route(req, driverId)
        val answer = if (result == Unit) 204 to null else 200 to gson.toJson(result)
        if (key != null) answered[key] = answer
        return answer
    }

    private fun route(req: Req, d: Int?): Any {
        // The path with each numeric segment as {id}, and those ids in order.
        val idSegment = Regex("(?<=/)\\d+(?=/|$)")
        val shape = req.path.replace(idSegment, "{id}")
        val ids = idSegment.findAll(req.path).map { it.value.toInt() }.toList()
        val n = ids.firstOrNull() ?: 0
        val s = state
        return when ("${req.method} $shape") {
            "GET api/app-version" -> s.appVersion
            "GET api/driver/checkin" -> s.checkinStatus(d!!, req.header("X-Device-Uuid"))
            "GET api/driver/loads" -> s.loads(d!!)
            "GET api/driver/route" -> mapOf("route" to s.activeRoute(d!!))
            "GET api/driver/day-summary" -> s.daySummary(d!!)
            "GET api/driver/me/profile" -> s.profile(d!!)
            "GET api/driver/loading-operators" -> mapOf("operators" to s.operators)
            "GET api/driver/loading-sessions/active" ->
                s.activeLoadingSession(d!!, req.query["truck_load_id"]?.toIntOrNull() ?: throw ApiError(422, "Informe truck_load_id."))
            "GET api/driver/loads/{id}/conference-data" -> s.conferenceData(d!!, n)
            "POST api/auth/login" -> s.login(req)
            "POST api/auth/logout" -> s.logout(req.header("Authorization")!!.removePrefix("Bearer ").trim())
            "POST api/device/pair" -> s.pair(req)
            "POST api/driver/checkin" -> s.storeCheckin(d!!, req)
            "POST api/driver/checkin/close" -> s.closeCheckin(d!!, req, "troca_de_caminhao")
            "POST api/driver/checkin/close-pending" -> s.closePending(d!!, req)
            "POST api/driver/finish-day" -> s.closeCheckin(d!!, req, "fim_do_dia")
            "POST api/driver/location" -> s.storeLocations(d!!, req)
            "POST api/driver/loading-sessions" -> s.startLoadingSession(d!!, req)
            "POST api/driver/loading-sessions/{id}/operators" -> s.addOperator(d!!, n, req)
            "POST api/driver/loading-sessions/{id}/finish" -> s.finishLoadingSession(d!!, n)
            "POST api/driver/loading-sessions/{id}/cancel" -> s.cancelLoadingSession(d!!, n, req)
            "POST api/driver/loads/{id}/start-separation" -> s.startSeparation(d!!, n)
            "POST api/driver/loads/{id}/finish-separation" -> s.finishSeparation(d!!, n)
            "POST api/driver/loads/{id}/conference" -> s.submitConference(d!!, n, req)
            "POST api/driver/route/{id}/start" -> s.startRoute(d!!, n)
            "POST api/driver/route/{id}/return" -> s.returnToCenter(d!!, n)
            "POST api/driver/route/{id}/arrived-center" -> s.arrivedAtCenter(d!!, n)
            "POST api/driver/stops/{id}/arrive" -> s.arrive(d!!, n, req)
            "POST api/driver/stops/{id}/deliver" -> s.deliver(d!!, n, req)
            "POST api/driver/stops/{id}/not-delivered" -> s.notDelivered(d!!, n, req)
            "POST api/driver/stops/{id}/reorder" -> s.reorder(d!!, n, req.query["direction"])
            "DELETE api/driver/loading-sessions/{id}/operators/{id}" -> s.removeOperator(d!!, ids[0], ids[1])
            else -> if (req.method in setOf("GET", "POST", "DELETE")) throw ApiError(404, "Rota não encontrada: ${req.path}")
                else throw ApiError(405, "Método não suportado.")
        }
    }

    companion object {
        fun loadSeed(): JsonObject = ApiStubServer::class.java.getResourceAsStream("/seed.json")!!
            .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    }
}

/** Runs the replacement standalone: port from the first argument, -Dstub.port or STUB_PORT, else 8080. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull()
        ?: System.getenv("STUB_PORT")?.toIntOrNull() ?: 8080
    ApiStubServer(port).start()
    println("API replacement listening on http://127.0.0.1:$port/ (Ctrl+C stops it)")
    Thread.currentThread().join()
}
