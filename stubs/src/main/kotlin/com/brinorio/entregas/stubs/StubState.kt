// Replacement for the app's backend (the server behind data/api/ApiService.kt, which can't be had here): the
// state and rules. Everything lives in memory, seeded from seed.json; field names are the snake_case JSON names the
// app's data/model classes read.
package com.brinorio.entregas.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

class TruckType(val id: Int, val name: String, val max_weight: Double?, val max_volume: Double?)
class Truck(val id: Int, val plate: String, val code: String?, val is_active: Boolean, val truck_type: TruckType?)
class DistributionCenter(val id: Int, val name: String, val address: String?, val lat: Double?, val lng: Double?)
class Helper(val id: Int, val name: String, val is_active: Boolean)
class Driver(
    val id: Int, val user_id: Int, val name: String, val email: String, val password: String,
    val phone: String?, val license_number: String?, val distribution_center_id: Int,
)
class PairingCode(val code: String, val truck_id: Int, var used: Boolean = false)
class Operator(val id: Int, val name: String, val badge_code: String?, val default_function: String, val allowed_functions: List<String>)
class Classification(val value: String, val label: String, val requires_carregadeira: Boolean, val requires_empilhadeira: Boolean)
class Item(val id: Int, val product_code: String?, val product_name: String?, val quantity: Double, val unit: String?)
class Order(
    val id: Int, val external_id: String?, val customer_name: String, val delivery_address: String, val city: String?,
    val delivery_lat: Double?, val delivery_lng: Double?, var status: String?, val items: List<Item>,
)
class TruckLoad(
    val id: Int, val truck_id: Int, val distribution_center_id: Int, var status: String?, val needs_conference: Boolean,
    val is_overnight: Boolean, val classification: Classification, val orders: List<Order>,
)

class Checkin(
    val id: Int, val driver_id: Int, val truck_id: Int, val date: String, val started_at: String,
    var ended_at: String? = null, var ended_reason: String? = null,
    val km_start: Int, var km_end: Int? = null, val diesel_level: Double, var diesel_level_end: Double? = null,
    var was_refueled: Boolean? = null, val was_refueled_start: Boolean, val refuel_liters_start: Double?,
    var refuel_liters: Double? = null, val photo_front_start: String, val photo_rear_start: String,
    var photo_front_end: String? = null, var photo_rear_end: String? = null, val notes: String?,
    var notes_end: String? = null, val truck: Truck?, @Transient val helperIds: List<Int> = emptyList(),
)

class DeliveryProof(val id: Int, val route_stop_id: Int, val photo_path: String)
class RouteTruck(val id: Int, val plate: String, val code: String?)
class RouteStop(
    val id: Int, val route_id: Int, val order_id: Int, var sequence: Int, val lat: Double?, val lng: Double?,
    val address: String?, var status: String = "pending", var arrived_at: String? = null, var departed_at: String? = null,
    var notes: String? = null, val order: Order, val delivery_proofs: MutableList<DeliveryProof> = ArrayList(),
    @Transient var reason: String? = null, @Transient var doneOn: String? = null,
)
class Route(
    val id: Int, val truck_load_id: Int, val truck_id: Int, val driver_id: Int, val distribution_center_id: Int,
    var status: String = "pending", val tracking_token: String, var started_at: String? = null,
    var returning_at: String? = null, var completed_at: String? = null, val stops: MutableList<RouteStop> = ArrayList(),
    val distribution_center: DistributionCenter?, val truck: RouteTruck?, @Transient val date: String,
)

class Pivot(val id: Int, val function: String, val joined_at: String, var left_at: String? = null)
class SessionOperator(val id: Int, val name: String, val default_function: String, val pivot: Pivot)
class LoadingSession(
    val id: Int, val truck_load_id: Int, val driver_user_id: Int, val started_at: String, var finished_at: String? = null,
    var status: String = "active", var cancellation_reason: String? = null, val notes: String? = null,
    val operators: MutableList<SessionOperator> = ArrayList(),
)

/** A stored photo: who sent it, when, under which field. */
class Photo(val driverId: Int, val date: String, val field: String, val path: String)
/** A stored GPS point of the trail upload. */
class TrailPoint(
    val driverId: Int, val checkinId: Int?, val truckId: Int?, val batchId: String, val lat: Double, val lng: Double,
    val speed: Double?, val recordedAt: String,
)

class StubState(private val seed: JsonObject) {
    private val gson = Gson()
    private inline fun <reified T> list(name: String): MutableList<T> =
        gson.fromJson(seed.get(name), object : TypeToken<MutableList<T>>() {}.type)

    val drivers: List<Driver> = list("drivers")
    val trucks: List<Truck> = list("trucks")
    val centers: List<DistributionCenter> = list("distribution_centers")
    val helpers: List<Helper> = list("helpers")
    val operators: List<Operator> = list("loading_operators")
    val pairingCodes: List<PairingCode> = list("pairing_codes")
    val truckLoads: List<TruckLoad> = list<TruckLoad>("truck_loads").onEach { load ->
        load.status = load.status ?: "pending"
        load.orders.forEach { it.status = it.status ?: "pending" }
    }

    /** The app-version record GET api/app-version answers with; tests may replace it. */
    var appVersion: JsonObject = seed.getAsJsonObject("app_version")

    val tokens = HashMap<String, Int>()
    val devices = HashMap<String, Int>()
    val checkins = ArrayList<Checkin>()
    val routes = ArrayList<Route>()
    val sessions = ArrayList<LoadingSession>()
    val photos = ArrayList<Photo>()
    val trail = ArrayList<TrailPoint>()
    private val batches = HashMap<String, Int>()
    private var nextId = 1

    private fun newId() = nextId++
    private fun now() = Instant.now().toString()
    private fun today() = LocalDate.now().toString()
    private fun fail(message: String): Nothing = throw ApiError(422, message)
    private fun truck(id: Int) = trucks.firstOrNull { it.id == id }
    private fun driver(id: Int) = drivers.first { it.id == id }

    fun driverForToken(token: String?): Int? = token?.let { tokens[it] }

    // ── Auth and device ──────────────────────────────────────────────────────
    fun login(req: Req): Any {
        val email = req.str("email") ?: fail("Informe e-mail e senha.")
        val password = req.str("password") ?: fail("Informe e-mail e senha.")
        val d = drivers.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) && it.password == password }
            ?: throw ApiError(401, "E-mail ou senha incorretos.")
        val token = UUID.randomUUID().toString()
        tokens[token] = d.id
        return mapOf("token" to token, "user" to mapOf("id" to d.user_id, "name" to d.name, "email" to d.email, "driver_id" to d.id))
    }

    fun logout(token: String): Any {
        tokens.remove(token)
        return mapOf("message" to "Sessão encerrada.")
    }

    fun pair(req: Req): Any {
        val code = req.str("code")?.trim()?.uppercase() ?: fail("Informe o código de pareamento.")
        val pc = pairingCodes.firstOrNull { it.code == code && !it.used } ?: fail("Código de pareamento inválido ou já utilizado.")
        pc.used = true
        val uuid = UUID.randomUUID().toString()
        devices[uuid] = pc.truck_id
        return mapOf("device_uuid" to uuid, "truck" to truck(pc.truck_id))
    }

    // ── Check-in, swap truck, finish day ─────────────────────────────────────
    fun openCheckin(d: Int) = checkins.lastOrNull { it.driver_id == d && it.ended_at == null && it.date == today() }
    private fun pendingCheckin(d: Int) = checkins.lastOrNull { it.driver_id == d && it.ended_at == null && it.date < today() }
    private fun activeRouteOf(d: Int) = routes.lastOrNull { it.driver_id == d && it.status != "completed" }

    fun checkinStatus(d: Int, deviceUuid: String?): Any {
        val mine = checkins.filter { it.driver_id == d }
        return mapOf(
            "today_checkin" to openCheckin(d),
            "pending_checkin" to pendingCheckin(d),
            "trucks" to trucks.filter { it.is_active },
            "helpers" to helpers.filter { it.is_active },
            "previous_helper_ids" to (mine.lastOrNull()?.helperIds ?: emptyList()),
            "last_km_end" to mine.lastOrNull { it.km_end != null }?.km_end,
            "last_truck_id" to mine.lastOrNull()?.truck_id,
            "bound_truck" to deviceUuid?.let { devices[it] }?.let { truck(it) },
        )
    }

    private fun storePhoto(d: Int, req: Req, field: String): String =
        keepPhoto(d, req.files.firstOrNull { it.field == field && it.size > 0 } ?: fail("A foto $field é obrigatória."))

    /** Stores an uploaded photo under the driver and returns its path. */
    private fun keepPhoto(d: Int, upload: Upload): String =
        "photos/$d/${newId()}_${upload.filename}".also { photos += Photo(d, today(), upload.field, it) }

    /** The delivery photos a stop's completion carries. */
    private fun stopPhotos(req: Req) = req.files.filter { it.field == "photos[]" && it.size > 0 }

    fun storeCheckin(d: Int, req: Req): Any {
        if (pendingCheckin(d) != null) fail("Feche o checkin pendente do dia anterior.")
        if (openCheckin(d) != null) fail("Já existe um checkin aberto hoje.")
        val truckId = req.int("truck_id") ?: fail("Selecione um caminhão.")
        val truck = truck(truckId)?.takeIf { it.is_active } ?: fail("Caminhão inválido.")
        if (checkins.any { it.truck_id == truckId && it.ended_at == null && it.driver_id != d }) fail("Caminhão em uso por outro motorista.")
        val km = req.int("km_start")?.takeIf { it >= 0 } ?: fail("Informe o KM inicial.")
        val diesel = req.double("diesel_level") ?: fail("Informe o nível de diesel.")
        val front = storePhoto(d, req, "photo_front_start")
        val rear = storePhoto(d, req, "photo_rear_start")
        val checkin = Checkin(
            id = newId(), driver_id = d, truck_id = truckId, date = today(), started_at = now(), km_start = km,
            diesel_level = diesel, was_refueled_start = req.bool("was_refueled_start"),
            refuel_liters_start = req.double("refuel_liters_start"), photo_front_start = front, photo_rear_start = rear,
            notes = req.str("notes"), truck = truck,
            helperIds = req.fields["helper_ids[]"].orEmpty().mapNotNull { it.toIntOrNull() }.filter { id -> helpers.any { it.id == id } },
        )
        checkins += checkin
        return mapOf("checkin" to checkin)
    }

    fun closePending(d: Int, req: Req): Any {
        val id = req.int("checkin_id") ?: fail("Informe o checkin.")
        val c = checkins.firstOrNull { it.id == id && it.driver_id == d && it.ended_at == null && it.date < today() }
            ?: fail("Checkin pendente não encontrado.")
        val km = req.int("km_end")?.takeIf { it >= c.km_start } ?: fail("KM final menor que o KM inicial (${c.km_start}).")
        c.km_end = km
        c.ended_at = now()
        c.ended_reason = "fechado_pendente"
        return mapOf("message" to "Checkin do dia anterior encerrado.")
    }

    /** Swap truck ("troca_de_caminhao") and finish day ("fim_do_dia") close the open check-in the same way. */
    fun closeCheckin(d: Int, req: Req, reason: String): Any {
        val c = openCheckin(d) ?: fail("Nenhum checkin aberto.")
        if (activeRouteOf(d) != null) fail("Há rota em andamento.")
        if (sessions.any { it.driver_user_id == d && it.status == "active" }) fail("Há sessão de carregamento em andamento.")
        val km = req.int("km_end") ?: fail("Informe o KM final.")
        if (km < c.km_start) fail("KM final ($km) menor que o KM inicial (${c.km_start}).")
        c.photo_front_end = storePhoto(d, req, "photo_front_end")
        c.photo_rear_end = storePhoto(d, req, "photo_rear_end")
        c.km_end = km
        c.was_refueled = req.bool("was_refueled")
        c.refuel_liters = req.double("refuel_liters")
        c.diesel_level_end = req.double("diesel_level_end")
        c.notes_end = req.str("notes_end")
        c.ended_at = now()
        c.ended_reason = reason
        return if (reason == "fim_do_dia") mapOf("message" to "Dia finalizado.")
        else mapOf("message" to "Checkin encerrado.", "checkin" to c)
    }

    fun daySummary(d: Int): Any {
        val first = checkins.firstOrNull { it.driver_id == d && it.date == today() }
        val stops = routes.filter { it.driver_id == d }.flatMap { it.stops }.filter { it.doneOn == today() }
        return mapOf(
            "km_start" to first?.km_start,
            "deliveries_completed" to stops.count { it.status == "completed" },
            "deliveries_with_problems" to stops.count { it.status == "not_delivered" },
            "routes_count" to routes.count { it.driver_id == d && it.date == today() },
            "photos_count" to photos.count { it.driverId == d && it.date == today() },
            "started_at" to first?.started_at,
        )
    }

    // ── Loads, loading sessions, conference ──────────────────────────────────
    private fun loadJson(load: TruckLoad): Map<String, Any?> {
        val truck = truck(load.truck_id)
        return mapOf(
            "id" to load.id, "truck_id" to load.truck_id, "distribution_center_id" to load.distribution_center_id,
            "status" to load.status, "truck" to truck, "truck_type" to truck?.truck_type,
            "distribution_center" to centers.firstOrNull { it.id == load.distribution_center_id },
            "items" to load.orders.map { mapOf("id" to it.id, "truck_load_id" to load.id, "order_id" to it.id, "order" to it) },
            "needs_conference" to load.needs_conference, "is_overnight" to load.is_overnight,
        )
    }

    fun loads(d: Int): Any {
        val open = openCheckin(d)
        val mine = if (open == null) emptyList() else
            truckLoads.filter { it.truck_id == open.truck_id && it.status !in setOf("in_route", "completed") }
        return mapOf(
            "needs_checkin" to (open == null),
            "active_route_id" to activeRouteOf(d)?.id,
            "loads" to mine.map { loadJson(it) },
            "last_checkin" to checkins.lastOrNull { it.driver_id == d && it.ended_at != null },
            "has_pending_previous_day" to (pendingCheckin(d) != null),
        )
    }

    /** A load the driver may work on: one of the truck of the driver's open check-in. */
    private fun myLoad(d: Int, id: Int): TruckLoad {
        val load = truckLoads.firstOrNull { it.id == id } ?: throw ApiError(404, "Carga não encontrada.")
        if (openCheckin(d)?.truck_id != load.truck_id) fail("Carga não pertence ao caminhão do seu checkin.")
        return load
    }

    private fun setOrders(load: TruckLoad, from: String?, to: String) =
        load.orders.filter { from == null || it.status == from }.forEach { it.status = to }

    fun startSeparation(d: Int, id: Int): Any {
        val load = myLoad(d, id)
        setOrders(load, "pending", "preparing")
        load.status = "separating"
        return mapOf("message" to "Separação iniciada.")
    }

    fun finishSeparation(d: Int, id: Int): Any {
        val load = myLoad(d, id)
        setOrders(load, null, "loaded")
        return mapOf("route" to (routes.lastOrNull { it.truck_load_id == id } ?: createRoute(d, load)))
    }

    fun activeLoadingSession(d: Int, loadId: Int): Any {
        val load = myLoad(d, loadId)
        return mapOf("session" to sessions.lastOrNull { it.truck_load_id == loadId && it.status == "active" }, "classification" to load.classification)
    }

    fun startLoadingSession(d: Int, req: Req): Any {
        val load = myLoad(d, req.int("truck_load_id") ?: fail("Informe a carga."))
        if (sessions.any { it.truck_load_id == load.id && it.status == "active" }) fail("Já existe uma sessão de carregamento ativa.")
        if (load.status in setOf("loaded", "in_route", "completed")) fail("Carga já carregada.")
        val session = LoadingSession(id = newId(), truck_load_id = load.id, driver_user_id = d, started_at = now())
        sessions += session
        setOrders(load, "pending", "preparing")
        load.status = "loading"
        return mapOf("session" to session)
    }

    private fun activeSession(d: Int, id: Int): LoadingSession =
        sessions.firstOrNull { it.id == id && it.driver_user_id == d }?.takeIf { it.status == "active" }
            ?: fail("Sessão de carregamento não está ativa.")

    fun addOperator(d: Int, sessionId: Int, req: Req): Any {
        val session = activeSession(d, sessionId)
        val opId = req.int("loading_operator_id") ?: fail("Informe o operador.")
        val op = operators.firstOrNull { it.id == opId } ?: fail("Operador não encontrado.")
        val function = req.str("function") ?: fail("Informe a função.")
        if (function !in op.allowed_functions) fail("Função não permitida para este operador.")
        if (session.operators.any { it.id == opId }) fail("Operador já está na sessão.")
        val pivot = Pivot(newId(), function, now())
        session.operators += SessionOperator(op.id, op.name, op.default_function, pivot)
        return mapOf("pivot" to mapOf(
            "id" to pivot.id, "loading_session_id" to session.id, "loading_operator_id" to op.id,
            "function" to function, "joined_at" to pivot.joined_at, "left_at" to null,
        ))
    }

    fun removeOperator(d: Int, sessionId: Int, pivotId: Int): Any {
        val session = activeSession(d, sessionId)
        if (!session.operators.removeIf { it.pivot.id == pivotId }) throw ApiError(404, "Operador não está na sessão.")
        return Unit
    }

    fun finishLoadingSession(d: Int, sessionId: Int): Any {
        val session = activeSession(d, sessionId)
        if (session.operators.isEmpty()) fail("Adicione pelo menos um operador.")
        return endSession(session, "finished", "loaded")
    }

    fun cancelLoadingSession(d: Int, sessionId: Int, req: Req): Any {
        val session = activeSession(d, sessionId)
        session.cancellation_reason = req.str("reason") ?: fail("Informe o motivo do cancelamento.")
        return endSession(session, "cancelled", "pending")
    }

    /** Finishing loads the orders; cancelling puts them back to pending. */
    private fun endSession(session: LoadingSession, status: String, loadStatus: String): Any {
        session.status = status
        session.finished_at = now()
        val load = truckLoads.first { it.id == session.truck_load_id }
        setOrders(load, null, loadStatus)
        load.status = loadStatus
        return mapOf("session" to session)
    }

    fun conferenceData(d: Int, loadId: Int): Any {
        val load = myLoad(d, loadId)
        val truck = truck(load.truck_id)
        return mapOf(
            "truck_load" to mapOf("id" to load.id, "truck_type" to truck?.truck_type?.name, "truck_plate" to truck?.plate),
            "orders" to load.orders.map { o ->
                mapOf("id" to o.id, "sale_number" to o.external_id, "customer_name" to o.customer_name,
                    "delivery_address" to o.delivery_address, "city" to o.city, "items" to o.items)
            },
        )
    }

    fun submitConference(d: Int, loadId: Int, req: Req): Any {
        val load = myLoad(d, loadId)
        if (load.status in setOf("in_route", "completed")) fail("Conferência já registrada para esta carga.")
        val items = req.json?.getAsJsonArray("items")?.map { it.asJsonObject } ?: fail("Envie os itens conferidos.")
        val checked = items.map { it.get("order_item_id")?.takeUnless { e -> e.isJsonNull }?.asInt }.toSet()
        val missing = load.orders.flatMap { it.items }.filter { it.id !in checked }
        if (missing.isNotEmpty()) fail("Conferência incompleta: ${missing.size} item(ns) sem conferir.")
        if (items.any { it.get("status")?.asString !in setOf("ok", "divergence") }) fail("Status de item inválido.")
        val divergences = items.count { it.get("status").asString == "divergence" }
        val route = createRoute(d, load)
        return mapOf(
            "message" to "Conferência registrada.",
            "route" to mapOf("id" to route.id, "stops_count" to route.stops.size),
            "has_divergences" to (divergences > 0),
            "divergence_count" to divergences,
        )
    }

    /** One stop per order of the load, in the load's order. */
    private fun createRoute(d: Int, load: TruckLoad): Route {
        val truck = truck(load.truck_id)
        val route = Route(
            id = newId(), truck_load_id = load.id, truck_id = load.truck_id, driver_id = d,
            distribution_center_id = load.distribution_center_id, tracking_token = UUID.randomUUID().toString(),
            distribution_center = centers.firstOrNull { it.id == load.distribution_center_id },
            truck = truck?.let { RouteTruck(it.id, it.plate, it.code) }, date = today(),
        )
        load.orders.forEachIndexed { i, o ->
            o.status = "in_route"
            route.stops += RouteStop(newId(), route.id, o.id, i + 1, o.delivery_lat, o.delivery_lng, o.delivery_address, order = o)
        }
        load.status = "in_route"
        routes += route
        return route
    }

    // ── Route and stops ──────────────────────────────────────────────────────
    fun activeRoute(d: Int): Route? = activeRouteOf(d)?.also { r -> r.stops.sortBy { it.sequence } }

    private fun myRoute(d: Int, id: Int) = routes.firstOrNull { it.id == id && it.driver_id == d } ?: throw ApiError(404, "Rota não encontrada.")

    fun startRoute(d: Int, id: Int): Any {
        val route = myRoute(d, id)
        if (route.status == "completed") fail("Rota já finalizada.")
        if (route.status == "pending") {
            route.status = "in_progress"
            route.started_at = now()
        }
        return mapOf("route" to route, "tracking_token" to route.tracking_token)
    }

    fun returnToCenter(d: Int, id: Int): Any {
        val route = myRoute(d, id)
        if (route.stops.any { it.status !in setOf("completed", "not_delivered") }) fail("Ainda há entregas pendentes.")
        if (route.status == "completed") fail("Rota já finalizada.")
        route.status = "returning"
        route.returning_at = now()
        return mapOf("message" to "Retorno ao CD registrado.")
    }

    fun arrivedAtCenter(d: Int, id: Int): Any {
        val route = myRoute(d, id)
        if (route.status != "returning") fail("A rota não está em retorno ao CD.")
        route.status = "completed"
        route.completed_at = now()
        truckLoads.firstOrNull { it.id == route.truck_load_id }?.status = "completed"
        return mapOf("message" to "Rota finalizada.")
    }

    private fun myStop(d: Int, id: Int): RouteStop =
        routes.filter { it.driver_id == d }.flatMap { it.stops }.firstOrNull { it.id == id } ?: throw ApiError(404, "Parada não encontrada.")

    private fun openStop(d: Int, id: Int): RouteStop =
        myStop(d, id).also { if (it.status in setOf("completed", "not_delivered")) fail("Parada já finalizada.") }

    fun arrive(d: Int, id: Int, req: Req): Any {
        val stop = openStop(d, id)
        stop.status = "arrived"
        stop.arrived_at = req.str("occurred_at") ?: now()
        return mapOf("message" to "Chegada registrada.")
    }

    private fun finishStop(d: Int, stop: RouteStop, req: Req, status: String) {
        stopPhotos(req).forEach { stop.delivery_proofs += DeliveryProof(newId(), stop.id, keepPhoto(d, it)) }
        stop.status = status
        stop.notes = req.str("notes")
        stop.departed_at = req.str("occurred_at") ?: now()
        if (stop.arrived_at == null) stop.arrived_at = stop.departed_at
        stop.doneOn = today()
    }

    fun deliver(d: Int, id: Int, req: Req): Any {
        val stop = openStop(d, id)
        if (stopPhotos(req).isEmpty()) fail("Envie pelo menos uma foto da entrega.")
        finishStop(d, stop, req, "completed")
        return mapOf("message" to "Entrega registrada.", "auto_returning" to false)
    }

    fun notDelivered(d: Int, id: Int, req: Req): Any {
        val stop = openStop(d, id)
        stop.reason = req.str("reason") ?: fail("Informe o motivo.")
        finishStop(d, stop, req, "not_delivered")
        return mapOf("message" to "Não entrega registrada.", "auto_returning" to false)
    }

    fun reorder(d: Int, id: Int, direction: String?): Any {
        val stop = myStop(d, id)
        val stops = routes.first { it.id == stop.route_id }.stops.sortedBy { it.sequence }
        val i = stops.indexOf(stop)
        val j = when (direction) { "up" -> i - 1; "down" -> i + 1; else -> fail("Direção inválida.") }
        val other = stops.getOrNull(j) ?: fail("Não é possível mover esta parada.")
        stop.sequence = other.sequence.also { other.sequence = stop.sequence }
        return mapOf("message" to "Ordem atualizada.")
    }

    // ── GPS trail, profile ───────────────────────────────────────────────────
    fun storeLocations(d: Int, req: Req): Any {
        val batchId = req.str("batch_id") ?: fail("Informe batch_id.")
        batches[batchId]?.let { return mapOf("stored" to it, "batch_id" to batchId) }
        val points = req.json?.getAsJsonArray("locations")?.map { it.asJsonObject }?.takeIf { it.isNotEmpty() }
            ?: fail("Envie pelo menos um ponto.")
        val valid = points.filter { p -> listOf("lat", "lng", "recorded_at").all { p.has(it) && !p.get(it).isJsonNull } }
        if (valid.isEmpty()) fail("Nenhum ponto válido.")
        valid.forEach { p ->
            trail += TrailPoint(d, req.int("checkin_id"), req.int("truck_id"), batchId, p.get("lat").asDouble, p.get("lng").asDouble,
                p.get("speed")?.takeUnless { it.isJsonNull }?.asDouble, p.get("recorded_at").asString)
        }
        batches[batchId] = valid.size
        return mapOf("stored" to valid.size, "batch_id" to batchId)
    }

    fun profile(d: Int): Any {
        val driver = driver(d)
        val open = openCheckin(d)
        val route = activeRouteOf(d)
        val status = when {
            route?.status == "in_progress" -> "em_rota"
            route?.status == "returning" -> "retornando"
            open == null -> "sem_checkin"
            else -> "em_servico"
        }
        return mapOf(
            "driver" to mapOf("id" to driver.id, "name" to driver.name, "email" to driver.email, "phone" to driver.phone,
                "license_number" to driver.license_number),
            "distribution_center" to centers.firstOrNull { it.id == driver.distribution_center_id }?.let { mapOf("id" to it.id, "name" to it.name) },
            "current_checkin" to open,
            "active_route" to route?.let { mapOf("id" to it.id, "status" to it.status, "started_at" to it.started_at) },
            "status" to status,
            "last_location_at" to trail.lastOrNull { it.driverId == d }?.recordedAt,
            "server_time" to now(),
        )
    }
}
