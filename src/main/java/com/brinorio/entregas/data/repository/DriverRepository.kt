/*
 * Wraps the driver app's remote API for check-in, day closing, truck loads and separation, loading
 * sessions with their operators and conference, the active route and its stops. Almost every
 * method turns the ApiService call into a Result through runCatching, so a thrown exception
 * becomes a failure instead of reaching the caller. activeRoute is the exception: it uses its own
 * try/catch and is the only method that touches the local cache, storing the route as JSON under
 * "active_route" and reading it back when the call fails. Mutating calls take an optional
 * clientEventId, used as the idempotency key or replaced by a random UUID, and multipart forms are
 * built from text/plain and image/jpeg parts. Stop actions read their fields from a JsonObject
 * payload through extractOccurred and the textPart helpers.
 */
package com.brinorio.entregas.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.entity.CachedDataEntity
import com.brinorio.entregas.data.model.ActiveLoadingSessionResponse
import com.brinorio.entregas.data.model.AddLoadingOperatorRequest
import com.brinorio.entregas.data.model.CancelLoadingSessionRequest
import com.brinorio.entregas.data.model.Checkin
import com.brinorio.entregas.data.model.CheckinStatusResponse
import com.brinorio.entregas.data.model.ClosePendingRequest
import com.brinorio.entregas.data.model.ConferenceDataResponse
import com.brinorio.entregas.data.model.ConferenceSubmitRequest
import com.brinorio.entregas.data.model.ConferenceSubmitResponse
import com.brinorio.entregas.data.model.DaySummaryResponse
import com.brinorio.entregas.data.model.DeliverStopResponse
import com.brinorio.entregas.data.model.LoadingOperator
import com.brinorio.entregas.data.model.LoadingSession
import com.brinorio.entregas.data.model.LoadingSessionOperatorPivotRaw
import com.brinorio.entregas.data.model.LoadsResponse
import com.brinorio.entregas.data.model.ProfileResponse
import com.brinorio.entregas.data.model.Route
import com.brinorio.entregas.data.model.StartLoadingSessionRequest
import com.brinorio.entregas.data.model.StartRouteResponse
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One shared instance holds the API client, the cache DAO and the Gson used to serialize the
 * cached route.
 */
@Singleton
class DriverRepository @Inject constructor(
    private val api: ApiService,
    private val cachedDataDao: CachedDataDao,
    private val gson: Gson
) {

    /**
     * Returns the whole status response unchanged; any exception from the call becomes
     * Result.failure.
     */
    suspend fun checkinStatus(): Result<CheckinStatusResponse> = runCatching {
        api.checkinStatus()
    }

    suspend fun storeCheckin(
        truckId: Int,
        kmStart: Int,
        dieselLevel: Double,
        wasRefueledStart: Boolean,
        refuelLitersStart: Double?,
        photoFrontStart: File,
        photoRearStart: File,
        notes: String?,
        helperIds: List<Int>?,
        clientEventId: String? = null
    ): Result<Checkin> = runCatching {
        // Every scalar field is sent as a text/plain form part, and both photos are sent as JPEG
        // file parts.
        val textType = "text/plain".toMediaTypeOrNull()
        val imageType = "image/jpeg".toMediaTypeOrNull()

        // Local overloads turn values into text with toString, so 42000 becomes "42000" and 12.5
        // becomes "12.5".
        fun formPart(v: String) = v.toRequestBody(textType)
        fun formPart(v: Int) = v.toString().toRequestBody(textType)
        fun formPart(v: Double) = v.toString().toRequestBody(textType)

        // The same key goes in the idempotency header and in the client_event_id part, so the server sees
        // one identity for this submission.
        val key = keyOrFallback(clientEventId)
        // The boolean is sent as "1" or "0", and a null optional value (refuel liters, notes,
        // helpers) is passed as null so that part is omitted; each helper id becomes its own part.
        val body = api.storeCheckin(
            idempotencyKey = key,
            truckId = formPart(truckId),
            kmStart = formPart(kmStart),
            dieselLevel = formPart(dieselLevel),
            wasRefueledStart = formPart(if (wasRefueledStart) "1" else "0"),
            refuelLitersStart = refuelLitersStart?.let { formPart(it) },
            photoFrontStart = MultipartBody.Part.createFormData(
                "photo_front_start", photoFrontStart.name, photoFrontStart.asRequestBody(imageType)
            ),
            photoRearStart = MultipartBody.Part.createFormData(
                "photo_rear_start", photoRearStart.name, photoRearStart.asRequestBody(imageType)
            ),
            notes = notes?.let { formPart(it) },
            helperIds = helperIds?.map { formPart(it) },
            clientEventId = formPart(key)
        )
        // Only the check-in object from the response body is handed back.
        body.checkin
    }

    suspend fun closePendingDay(
        checkinId: Int,
        kmEnd: Int,
        clientEventId: String? = null
    ): Result<String> = runCatching {
        // Unlike the day-closing forms, this sends a plain request object, and it only builds the
        // key inline with the same rule as keyOrFallback.
        api.closePendingDay(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            request = ClosePendingRequest(checkin_id = checkinId, km_end = kmEnd)
        ).message
    }

    /**
     * Builds the same end-of-day form as closeCheckin, but sends it to the finishDay endpoint and
     * returns the server message.
     */
    suspend fun finishDay(
        kmEnd: Int,
        wasRefueled: Boolean,
        refuelLiters: Double?,
        dieselLevelEnd: Double,
        photoFrontEnd: File,
        photoRearEnd: File,
        notesEnd: String?,
        clientEventId: String? = null
    ): Result<String> = runCatching {
        val textType = "text/plain".toMediaTypeOrNull()
        val imageType = "image/jpeg".toMediaTypeOrNull()

        fun formPart(v: String) = v.toRequestBody(textType)
        fun formPart(v: Int) = v.toString().toRequestBody(textType)
        fun formPart(v: Double) = v.toString().toRequestBody(textType)

        // The same key is reused for the header and the client_event_id part, so the server sees
        // one identity for the submission.
        val key = keyOrFallback(clientEventId)
        val body = api.finishDay(
            idempotencyKey = key,
            kmEnd = formPart(kmEnd),
            wasRefueled = formPart(if (wasRefueled) "1" else "0"),
            refuelLiters = refuelLiters?.let { formPart(it) },
            dieselLevelEnd = formPart(dieselLevelEnd),
            photoFrontEnd = MultipartBody.Part.createFormData(
                "photo_front_end", photoFrontEnd.name, photoFrontEnd.asRequestBody(imageType)
            ),
            photoRearEnd = MultipartBody.Part.createFormData(
                "photo_rear_end", photoRearEnd.name, photoRearEnd.asRequestBody(imageType)
            ),
            notesEnd = notesEnd?.let { formPart(it) },
            clientEventId = formPart(key)
        )
        body.message
    }

    /**
     * Has the same fields, encoding and key handling as finishDay; only the endpoint differs.
     */
    suspend fun closeCheckin(
        kmEnd: Int,
        wasRefueled: Boolean,
        refuelLiters: Double?,
        dieselLevelEnd: Double,
        photoFrontEnd: File,
        photoRearEnd: File,
        notesEnd: String?,
        clientEventId: String? = null
    ): Result<String> = runCatching {
        val textType = "text/plain".toMediaTypeOrNull()
        val imageType = "image/jpeg".toMediaTypeOrNull()

        fun formPart(v: String) = v.toRequestBody(textType)
        fun formPart(v: Int) = v.toString().toRequestBody(textType)
        fun formPart(v: Double) = v.toString().toRequestBody(textType)

        val key = keyOrFallback(clientEventId)
        val body = api.closeCheckin(
            idempotencyKey = key,
            kmEnd = formPart(kmEnd),
            wasRefueled = formPart(if (wasRefueled) "1" else "0"),
            refuelLiters = refuelLiters?.let { formPart(it) },
            dieselLevelEnd = formPart(dieselLevelEnd),
            photoFrontEnd = MultipartBody.Part.createFormData(
                "photo_front_end", photoFrontEnd.name, photoFrontEnd.asRequestBody(imageType)
            ),
            photoRearEnd = MultipartBody.Part.createFormData(
                "photo_rear_end", photoRearEnd.name, photoRearEnd.asRequestBody(imageType)
            ),
            notesEnd = notesEnd?.let { formPart(it) },
            clientEventId = formPart(key)
        )
        body.message
    }

    suspend fun profile(): Result<ProfileResponse> = runCatching {
        api.profile()
    }

    // ── Camión (cargas) ────────────────────────────────────────────────────
    suspend fun loads(): Result<LoadsResponse> = runCatching {
        // Returns the whole loads response without unwrapping it.
        api.loads()
    }

    /**
     * The caller gets only the server message, and a missing clientEventId gets a new random key
     * on each call.
     */
    suspend fun startSeparation(loadId: Int, clientEventId: String? = null): Result<String> = runCatching {
        api.startSeparation(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            loadId = loadId
        ).message
    }

    /**
     * Finishing a separation hands back the route taken from the response, not its message.
     */
    suspend fun finishSeparation(loadId: Int, clientEventId: String? = null): Result<Route> = runCatching {
        api.finishSeparation(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            loadId = loadId
        ).route
    }

    // ── Ficha de carga (operarios + tiempos + conferencia) ─────────────────
    suspend fun listLoadingOperators(): Result<List<LoadingOperator>> = runCatching {
        // Unwraps the operator list from the response wrapper.
        api.listLoadingOperators().operators
    }

    suspend fun activeLoadingSession(truckLoadId: Int): Result<ActiveLoadingSessionResponse> = runCatching {
        api.activeLoadingSession(truckLoadId)
    }

    /**
     * Sends no idempotency key, so calling it again is a new request; the load id is wrapped in a
     * request object.
     */
    suspend fun startLoadingSession(truckLoadId: Int): Result<LoadingSession> = runCatching {
        api.startLoadingSession(StartLoadingSessionRequest(truckLoadId)).session
    }

    suspend fun addLoadingOperator(
        sessionId: Int,
        loadingOperatorId: Int,
        function: String
    ): Result<LoadingSessionOperatorPivotRaw> = runCatching {
        // The result is the pivot record that links the operator to the session with the given
        // function; removeLoadingOperator later takes a pivot id.
        api.addLoadingOperator(
            sessionId,
            AddLoadingOperatorRequest(loadingOperatorId, function)
        ).pivot
    }

    suspend fun removeLoadingOperator(
        sessionId: Int,
        pivotId: Int
    ): Result<Unit> = runCatching {
        // This endpoint returns a raw response instead of a parsed body, so the status has to be
        // checked here.
        val resp = api.removeLoadingOperator(sessionId, pivotId)
        // A non-2xx status is thrown so runCatching reports it as a failure; a 404 gives the
        // message "HTTP 404".
        if (!resp.isSuccessful) throw Exception("HTTP ${resp.code()}")
    }

    suspend fun finishLoadingSession(sessionId: Int): Result<LoadingSession> = runCatching {
        api.finishLoadingSession(sessionId).session
    }

    suspend fun cancelLoadingSession(
        sessionId: Int,
        reason: String
    ): Result<LoadingSession> = runCatching {
        // The cancel reason goes in the request body, and the updated session is returned.
        api.cancelLoadingSession(
            sessionId,
            CancelLoadingSessionRequest(reason)
        ).session
    }

    suspend fun conferenceData(truckLoadId: Int): Result<ConferenceDataResponse> = runCatching {
        api.conferenceData(truckLoadId)
    }

    suspend fun submitConference(
        truckLoadId: Int,
        request: ConferenceSubmitRequest,
        clientEventId: String? = null
    ): Result<ConferenceSubmitResponse> = runCatching {
        // Returns the full submit response, keyed by clientEventId or a fresh UUID.
        api.submitConference(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            truckLoadId = truckLoadId,
            req = request
        )
    }

    /**
     * Fetches the active route and caches it, or clears the cache when there
     * is none. If anything fails and the cache has a route, the cached copy
     * is returned; with nothing cached, the original error is propagated.
     */
    suspend fun activeRoute(): Result<Route?> {
        return try {
            val resp = api.activeRoute()
            val route = resp.route
            if (route != null) {
                // Upsert replaces any earlier copy, so only the latest route is kept under this
                // key.
                cachedDataDao.upsert(
                    CachedDataEntity(
                        key = "active_route",
                        json = gson.toJson(route)
                    )
                )
            } else {
                // Clearing the cache when the server reports no route stops an old route from
                // being served later as an offline fallback.
                cachedDataDao.delete("active_route")
            }
            Result.success(route)
        } catch (e: Exception) {
            // Any exception in the try block leads here, including one from writing the cache
            // after a successful fetch.
            val cached = cachedDataDao.get("active_route")
            if (cached != null) {
                Log.i("DriverRepo", "Using cached route (offline)")
                // The cached JSON is read back with the same Gson that wrote it.
                val route = gson.fromJson(cached.json, Route::class.java)
                Result.success(route)
            } else {
                Result.failure(e)
            }
        }
    }

    suspend fun startRoute(routeId: Int, clientEventId: String? = null): Result<StartRouteResponse> = runCatching {
        // Returns the whole start response, keyed by clientEventId or a fresh UUID.
        api.startRoute(idempotencyKey = clientEventId ?: UUID.randomUUID().toString(), routeId = routeId)
    }

    suspend fun reorderStop(stopId: Int, direction: String): Result<String> = runCatching {
        // Sends no idempotency key, so repeating the call reorders again; direction is passed as
        // given.
        api.reorderStop(stopId, direction).message
    }

    suspend fun arriveAtStop(stopId: Int, payload: JsonObject? = null): Result<String> = runCatching {
        // The payload is optional: a null payload gives all-null fields and a fresh key, and only
        // occurredAt is sent, not the position fields.
        val fields = extractOccurred(payload)
        // A JSON null client_event_id is treated like a missing one, and the same key is sent both
        // as the header and as the body field.
        val key = payload?.get("client_event_id")?.takeUnless { it.isJsonNull }?.asString
            ?: UUID.randomUUID().toString()
        api.arriveAtStop(
            idempotencyKey = key,
            stopId = stopId,
            occurredAt = fields.occurredAt,
            clientEventId = key
        ).message
    }

    suspend fun deliverStop(
        stopId: Int,
        photoFiles: List<File>,
        payload: JsonObject
    ): Result<DeliverStopResponse> = runCatching {
        val imageType = "image/jpeg".toMediaTypeOrNull()
        // Every file becomes its own part under the array name photos[], and an empty list sends
        // no photo parts.
        val photoParts = photoFiles.map { file ->
            MultipartBody.Part.createFormData(
                "photos[]", file.name, file.asRequestBody(imageType)
            )
        }
        val notes = payload.get("notes")?.takeUnless { it.isJsonNull }?.asString
        val occurred = extractOccurred(payload)
        val key = payload.get("client_event_id")?.takeUnless { it.isJsonNull }?.asString
            ?: UUID.randomUUID().toString()
        // The trail snapshot is passed on as a string, and a missing or null value leaves that
        // part out.
        val trail = payload.get("trail_snapshot")?.takeUnless { it.isJsonNull }?.asString

        // textPart maps null to null, so every absent field drops its part; a payload without
        // occurred_lat sends no latitude.
        api.deliverStop(
            idempotencyKey = key,
            stopId = stopId,
            photos = photoParts,
            notes = textPart(notes),
            occurredAt = textPart(occurred.occurredAt),
            occurredLat = textPart(occurred.occurredLat),
            occurredLng = textPart(occurred.occurredLng),
            occurredAccuracyM = textPart(occurred.occurredAccuracyM),
            clientEventId = textPart(key),
            trailSnapshot = textPart(trail)
        )
    }

    suspend fun markNotDelivered(
        stopId: Int,
        photoFiles: List<File>,
        payload: JsonObject
    ): Result<DeliverStopResponse> = runCatching {
        val textType = "text/plain".toMediaTypeOrNull()
        val imageType = "image/jpeg".toMediaTypeOrNull()
        // Unlike notes, reason falls back to an empty string, so a reason part is always sent; a
        // payload without reason sends "".
        val reason = payload.get("reason")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val notes = payload.get("notes")?.takeUnless { it.isJsonNull }?.asString
        val occurred = extractOccurred(payload)
        val key = payload.get("client_event_id")?.takeUnless { it.isJsonNull }?.asString
            ?: UUID.randomUUID().toString()

        val photoParts = photoFiles.map { file ->
            MultipartBody.Part.createFormData(
                "photos[]", file.name, file.asRequestBody(imageType)
            )
        }

        // An empty photo list is passed as null rather than an empty list, which deliverStop never
        // does.
        api.markNotDelivered(
            idempotencyKey = key,
            stopId = stopId,
            reason = reason.toRequestBody(textType),
            notes = textPart(notes),
            photos = photoParts.ifEmpty { null },
            occurredAt = textPart(occurred.occurredAt),
            occurredLat = textPart(occurred.occurredLat),
            occurredLng = textPart(occurred.occurredLng),
            occurredAccuracyM = textPart(occurred.occurredAccuracyM),
            clientEventId = textPart(key)
        )
    }

    suspend fun daySummary(): Result<DaySummaryResponse> = runCatching {
        api.daySummary()
    }

    suspend fun returnToCenter(routeId: Int, clientEventId: String? = null): Result<String> = runCatching {
        // Returns only the server message, keyed by clientEventId or a fresh UUID.
        api.returnToCenter(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            routeId = routeId
        ).message
    }

    suspend fun arrivedAtCenter(routeId: Int, clientEventId: String? = null): Result<String> = runCatching {
        // Follows the same pattern as returnToCenter but sends it to the arrival endpoint.
        api.arrivedAtCenter(
            idempotencyKey = clientEventId ?: UUID.randomUUID().toString(),
            routeId = routeId
        ).message
    }


    /**
     * Every field defaults to null, so an empty instance stands for a payload without any
     * occurrence data.
     */
    private data class OccurredFields(
        val occurredAt: String? = null,
        val occurredLat: Double? = null,
        val occurredLng: Double? = null,
        val occurredAccuracyM: Float? = null
    )

    /**
     * Reads four optional fields, treating a missing key and a JSON null the same way;
     * {"occurred_lat": -34.6, "occurred_accuracy_m": null} yields lat -34.6 and null for the other
     * three.
     */
    private fun extractOccurred(payload: JsonObject?): OccurredFields {
        if (payload == null) return OccurredFields()
        val at = payload.get("occurred_at")?.takeUnless { it.isJsonNull }?.asString
        val lat = payload.get("occurred_lat")?.takeUnless { it.isJsonNull }?.asDouble
        val lng = payload.get("occurred_lng")?.takeUnless { it.isJsonNull }?.asDouble
        val acc = payload.get("occurred_accuracy_m")?.takeUnless { it.isJsonNull }?.asFloat
        return OccurredFields(at, lat, lng, acc)
    }

    // One key per call, shared by the idempotency header and the sync body part.
    private fun keyOrFallback(clientEventId: String?): String =
        clientEventId ?: UUID.randomUUID().toString()

    /**
     * Both overloads keep null as null so callers can pass optional fields straight through, and
     * numbers use toString, so a Float of 12 becomes "12.0".
     */
    private fun textPart(v: String?): RequestBody? = v?.toRequestBody("text/plain".toMediaTypeOrNull())
    private fun textPart(v: Number?) = v?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())
}
