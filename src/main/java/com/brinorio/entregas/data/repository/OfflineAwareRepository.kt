/*
 * Wraps DriverRepository calls so that each driver action either reaches the server or is saved as
 * a PendingEventEntity for later sync. Most actions take a GeoSnapshot (current time plus the last
 * known trail point) and a fresh UUID clientEventId. They try the server when ConnectivityMonitor
 * reports online; when offline, or after a retryable failure, they write the event through
 * queueEvent, often followed by a stop_local_state upsert and a one-off EventSyncWorker run.
 * Queued results come back as success with a fixed offline message, or for check-in as a
 * placeholder with id 0, so callers must compare against these markers. Check-in, close and
 * finish-day also keep the DataStore session in step, and copied photos are deleted only after a
 * server success.
 */
package com.brinorio.entregas.data.repository

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.local.dao.StopLocalStateDao
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import com.brinorio.entregas.data.local.entity.StopLocalStateEntity
import com.brinorio.entregas.data.model.Checkin
import com.brinorio.entregas.data.model.DeliverStopResponse
import com.brinorio.entregas.data.model.StartRouteResponse
import com.brinorio.entregas.data.sync.EventSyncWorker
import com.brinorio.entregas.util.ConnectivityMonitor
import com.brinorio.entregas.util.NetworkErrorClassifier
import com.brinorio.entregas.util.PhotoStorage
import dagger.hilt.android.qualifiers.ApplicationContext
import retrofit2.HttpException
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Wrappers de DriverRepository com suporte offline.
 *
 * Cada método:
 * 1. Estampa occurredAt/lat/lng no momento da chamada
 * 2. Gera client_event_id para idempotência
 * 3. Se online → executa operação direta
 * 4. Se falha retryable (UnknownHost/Timeout/IO) → persiste com metadata e enfileira
 * 5. Se falha não-retryable (400/401/403) → retorna erro
 */
@Singleton
class OfflineAwareRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val driverRepository: DriverRepository,
    private val pendingEventDao: PendingEventDao,
    private val stopLocalStateDao: StopLocalStateDao,
    private val trailPointDao: TrailPointDao,
    private val cachedDataDao: CachedDataDao,
    private val connectivityMonitor: ConnectivityMonitor,
    private val tokenStore: TokenStore,
    private val dataStore: DataStore<Preferences>,
    private val gson: Gson,
) {
    companion object {
        private const val TAG = "OfflineAwareRepo"
    }

    // region Timestamp Snapshot

    private data class GeoSnapshot(
        val occurredAt: Long = System.currentTimeMillis(),
        val lat: Double? = null,
        val lng: Double? = null,
        val accuracyM: Float? = null,
    )

    /**
     * Captura snapshot de geo do último trail point conhecido (qualquer sync_status).
     * Usado para stamping de occurred_*.
     */
    private suspend fun snapshot(): GeoSnapshot {
        /**
         * Any DAO error is swallowed into null, so a failing trail table still yields a snapshot
         * with the current time and no coordinates.
         */
        val last = runCatching { trailPointDao.getLastAny() }.getOrNull()
        // Coerência: occurred_lat/lng/accuracy_m vêm do MESMO ponto; null quando não há histórico.
        return GeoSnapshot(
            occurredAt = System.currentTimeMillis(),
            lat = last?.lat,
            lng = last?.lng,
            accuracyM = last?.accuracy,
        )
    }

    /** Gera client_event_id aleatório (UUID) */
    private fun newClientEventId(): String = UUID.randomUUID().toString()

    /**
     * Resolve route_id de uma parada consultando o cache "active_route".
     * Usado para atualizar stop_local_state.
     */
    private suspend fun resolveRouteId(stopId: Int, explicitRouteId: Int?): Int? {
        // A caller-supplied route id wins and skips the cache lookup entirely.
        if (explicitRouteId != null) return explicitRouteId
        // Any DAO or JSON error ends as null through getOrNull, for example a stop element that is
        // not an object or an id that is not a number.
        return runCatching {
            val cached = cachedDataDao.get("active_route") ?: return@runCatching null
            val routeJson = gson.fromJson(cached.json, JsonObject::class.java) ?: return@runCatching null
            val stops = routeJson.getAsJsonArray("stops") ?: return@runCatching null
            // When the stop is absent from the cached route, the route's own id is returned
            // instead of null.
            val stopObj = stops.firstOrNull { elem ->
                elem.asJsonObject.get("id")?.asInt == stopId
            }?.asJsonObject ?: return@runCatching routeJson.get("id")?.asInt

            // A stop's route_id that is missing or JSON null falls back to the top-level route id.
            // For example, stops [{id:7, route_id:null}] under route id 42 with stopId 7 gives 42,
            // while a route_id of 9 would give 9.
            stopObj.get("route_id")?.takeIf { !it.isJsonNull }?.asInt
                ?: routeJson.get("id")?.asInt
        }.getOrNull()
    }

    /**
     * Adiciona metadados offline ao payload base.
     * Inclui client_event_id + occurred_at/lat/lng/accuracy_m.
     */
    private fun buildOccurredPayload(
        baseBody: JsonObject = JsonObject(),
        snap: GeoSnapshot,
        clientEventId: String,
    ): JsonObject {
        // Copies the base entries into a new object so the caller's baseBody gains no metadata
        // keys; the element values themselves are shared, not cloned.
        val body = JsonObject()
        for (entry in baseBody.entrySet()) {
            body.add(entry.key, entry.value)
        }
        body.addProperty("client_event_id", clientEventId)
        // Instant.toString gives ISO-8601 in UTC; for example, epoch millis 0 becomes
        // 1970-01-01T00:00:00Z.
        body.addProperty("occurred_at", Instant.ofEpochMilli(snap.occurredAt).toString())
        // Each coordinate key is left out, not sent as null, when the snapshot has no value for
        // it; all three come from the same trail point, so they are either all present or all
        // absent.
        snap.lat?.let { body.addProperty("occurred_lat", it) }
        snap.lng?.let { body.addProperty("occurred_lng", it) }
        snap.accuracyM?.let { body.addProperty("occurred_accuracy_m", it) }
        return body
    }

    /**
     * Captura snapshot dos últimos pontos do trilho GPS (máx 5 pontos ≤ 5 min).
     * Retorna JSON serializado ou null se nenhum ponto disponível.
     */
    private suspend fun captureTrailSnapshot(): String? {
        return runCatching {
            // The cutoff is five minutes back: 5 * 60 * 1000 = 300000 ms before now. The DAO query
            // is capped at five points.
            val cutoffMs = System.currentTimeMillis() - 5 * 60 * 1000L
            val points = trailPointDao.getRecentSince(cutoffMs, limit = 5)
            // Returns null rather than an empty array, so callers can leave out the trail_snapshot
            // key entirely.
            if (points.isEmpty()) return@runCatching null
            val arr = JsonArray()
            for (tp in points) {
                val obj = JsonObject()
                obj.addProperty("lat", tp.lat)
                obj.addProperty("lng", tp.lng)
                // accuracy_m is omitted for points without accuracy, while lat, lng and
                // recorded_at are always written.
                if (tp.accuracy != null) obj.addProperty("accuracy_m", tp.accuracy)
                obj.addProperty("recorded_at", tp.recordedAt)
                arr.add(obj)
            }
            // The result is a JSON string. Callers add it as a string property, so the server
            // receives the array encoded inside a string value, not as a nested array.
            gson.toJson(arr)
        }.getOrNull()
    }

    // endregion

    // region Arrive Stop

    suspend fun arriveAtStop(stopId: Int, routeId: Int? = null): Result<String> {
        // The snapshot and event id are taken once and shared by the online and queued paths. A
        // queued retry after a network failure therefore carries the same client_event_id and
        // occurred_at as the first attempt.
        val snap = snapshot()
        val clientEventId = newClientEventId()
        val payload = buildOccurredPayload(snap = snap, clientEventId = clientEventId)
        val resolvedRouteId = resolveRouteId(stopId, routeId)

        // Caminho online
        val online = connectivityMonitor.isOnline.value
        // Connectivity is read once. When it is false, the server call is skipped and the action
        // goes straight to queueing.
        if (online) {
            val result = driverRepository.arriveAtStop(stopId, payload)
            // The stop state is written as SUCCESS only when a route id was resolved and the
            // returned message differs from the offline text that this class returns for queued
            // events.
            result.onSuccess { msg ->
                // Atualiza stop_local_state se a resposta contém dados de sucesso
                if (resolvedRouteId != null && msg != "Salvo offline — será sincronizado automaticamente") {
                    upsertStopState(stopId, resolvedRouteId, "arrived", "SUCCESS", snap, null)
                }
            }
            // A non-retryable failure, such as HTTP 403, is returned as is and nothing is queued.
            // IO-level exceptions and HTTP 5xx, 408 or 429 count as retryable under
            // isRetryableError and fall through to the offline path below.
            result.exceptionOrNull()?.let { e ->
                if (!isRetryableError(e)) return Result.failure(e)
            }
            if (result.isSuccess) return result
        }

        // Caminho offline
        val queued = runCatching {
            // Queues the exact payload that was sent online, including client_event_id and the
            // occurred_* fields, against the same arrive endpoint.
            val endpoint = "api/driver/stops/$stopId/arrive"
            val payloadJson = gson.toJson(payload)
            val eventId = queueEvent("arrive_stop", endpoint, clientEventId, payloadJson, snap = snap)
            if (resolvedRouteId != null) {
                // The stop is marked arrived with pending_sync and linked to the queued row, even
                // though the server has not confirmed it.
                upsertStopState(stopId, resolvedRouteId, "arrived", "pending_sync", snap, eventId)
            }
            // Scheduling comes after the insert. A scheduling failure is only logged inside
            // triggerOneoffSync and does not undo the queued event.
            triggerOneoffSync()
            "Salvo offline — será sincronizado automaticamente"
        }
        // Sem conexão, falhas ao enfileirar propagam ao caller
        return if (online) queued else Result.success(queued.getOrThrow())
    }

    // endregion

    // region Deliver Stop

    suspend fun deliverStop(
        stopId: Int,
        photoFiles: List<File>,
        notes: String?,
        routeId: Int? = null,
    ): Result<DeliverStopResponse> {
        // Photos are copied through PhotoStorage before any network attempt, so the same persisted
        // files serve both the upload and a queued retry.
        val persistedPhotos = photoFiles.map { file ->
            PhotoStorage.persistPhoto(file, context, stopId)
        }
        // Absolute paths are joined with commas; an empty photo list gives an empty string.
        val photoPaths = persistedPhotos.joinToString(",") { it.absolutePath }
        val snap = snapshot()
        val clientEventId = newClientEventId()
        val resolvedRouteId = resolveRouteId(stopId, routeId)
        // Captura snapshot do trail GPS no momento da entrega
        val trailSnapshotJson = captureTrailSnapshot()

        // Caminho online
        val online = connectivityMonitor.isOnline.value
        // The online body carries notes and trail_snapshot plus the occurred metadata. The
        // persisted files are passed separately for upload.
        if (online) {
            val base = JsonObject()
            if (notes != null) base.addProperty("notes", notes)
            if (trailSnapshotJson != null) base.addProperty("trail_snapshot", trailSnapshotJson)
            val payload = buildOccurredPayload(base, snap, clientEventId)

            val result = driverRepository.deliverStop(stopId, persistedPhotos, payload)
            result.onSuccess { resp ->
                if (resp.message != "Salvo offline — será sincronizado automaticamente") {
                    // Persisted copies are removed only on a server success, never when the
                    // offline message comes back.
                    PhotoStorage.cleanupSyncedPhotos(photoPaths)
                    if (resolvedRouteId != null) {
                        upsertStopState(stopId, resolvedRouteId, "completed", "SUCCESS", snap, null)
                    }
                }
            }
            // A non-retryable error returns without queueing, and cleanup does not run, so the
            // persisted photos stay on disk.
            result.exceptionOrNull()?.let { e ->
                if (!isRetryableError(e)) return Result.failure(e)
            }
            if (result.isSuccess) return result
        }

        // Caminho offline
        val queued = runCatching {
            // The returned row id is stored as pendingEventId, linking the local stop state to its
            // pending event.
            val eventId = queueDeliverEvent(stopId, photoPaths, notes, clientEventId, snap, trailSnapshotJson)
            // The stop is recorded as completed with pending_sync, tied to the queued row id.
            if (resolvedRouteId != null) {
                upsertStopState(stopId, resolvedRouteId, "completed", "pending_sync", snap, eventId)
            }
            triggerOneoffSync()
            // This response uses the same offline message string that the online branch checks
            // for; auto_returning is left null.
            DeliverStopResponse(message = "Salvo offline — será sincronizado automaticamente", auto_returning = null)
        }
        // Sem conexão, falhas ao enfileirar propagam ao caller
        return if (online) queued else Result.success(queued.getOrThrow())
    }

    // endregion

    // region Mark Not Delivered

    suspend fun markNotDelivered(
        stopId: Int,
        reason: String,
        notes: String?,
        photoFiles: List<File>,
        routeId: Int? = null,
    ): Result<DeliverStopResponse> {
        // Follows the same photo, snapshot and route flow as deliverStop, except that no trail
        // snapshot is captured for this event.
        val persistedPhotos = photoFiles.map { file ->
            PhotoStorage.persistPhoto(file, context, stopId)
        }
        val photoPaths = persistedPhotos.joinToString(",") { it.absolutePath }
        val snap = snapshot()
        val clientEventId = newClientEventId()
        val resolvedRouteId = resolveRouteId(stopId, routeId)

        // Caminho online
        val online = connectivityMonitor.isOnline.value
        if (online) {
            val base = JsonObject()
            // reason is always sent; notes is sent only when non-null.
            base.addProperty("reason", reason)
            if (notes != null) base.addProperty("notes", notes)
            val payload = buildOccurredPayload(base, snap, clientEventId)

            val result = driverRepository.markNotDelivered(stopId, persistedPhotos, payload)
            result.onSuccess { resp ->
                if (resp.message != "Salvo offline — será sincronizado automaticamente") {
                    // As in deliverStop, copies are deleted only when the server succeeded with a
                    // message other than the offline text.
                    PhotoStorage.cleanupSyncedPhotos(photoPaths)
                    if (resolvedRouteId != null) {
                        upsertStopState(stopId, resolvedRouteId, "not_delivered", "SUCCESS", snap, null)
                    }
                }
            }
            result.exceptionOrNull()?.let { e ->
                if (!isRetryableError(e)) return Result.failure(e)
            }
            if (result.isSuccess) return result
        }

        // Caminho offline
        val queued = runCatching {
            // An empty photo path string is turned into null by queueNotDeliveredEvent, so a
            // report without photos stores no photo paths.
            val eventId = queueNotDeliveredEvent(stopId, reason, notes, photoPaths, clientEventId, snap)
            if (resolvedRouteId != null) {
                upsertStopState(stopId, resolvedRouteId, "not_delivered", "pending_sync", snap, eventId)
            }
            triggerOneoffSync()
            DeliverStopResponse(message = "Salvo offline — será sincronizado automaticamente", auto_returning = null)
        }
        // Sem conexão, falhas ao enfileirar propagam ao caller
        return if (online) queued else Result.success(queued.getOrThrow())
    }

    // endregion

    // region Store Checkin / Close / Finish Day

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
    ): Result<Checkin> {
        // Sucesso real exige checkin.id != 0. O caminho offline retorna placeholder id=0 —
        // o caller deve detectar isso (o backend ainda não tem o checkin).

        val persistedFront = PhotoStorage.persistPhoto(photoFrontStart, context, truckId)
        val persistedRear = PhotoStorage.persistPhoto(photoRearStart, context, truckId)
        val snap = snapshot()
        val clientEventId = newClientEventId()

        Log.i(TAG, "storeCheckin truck=$truckId online=${connectivityMonitor.isOnline.value}")
        // The server call is made whether or not the device is online; the online flag only
        // appears in the log. Whether the action is queued depends on how NetworkErrorClassifier
        // classifies the failure.
        var result = driverRepository.storeCheckin(
            truckId, kmStart, dieselLevel, wasRefueledStart, refuelLitersStart,
            persistedFront, persistedRear, notes, helperIds,
            clientEventId = clientEventId,
        )
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            // runCatching turns both a classifier rejection and any queueing error into a failed
            // Result, so these cases do not throw out of storeCheckin.
            result = runCatching {
                val info = NetworkErrorClassifier.classify(throwable)
                Log.w(TAG, "storeCheckin failed: kind=${info.kind} queueable=${info.isQueueable} " +
                    "exception=${throwable::class.java.simpleName} msg=${throwable.message}")
                // A non-queueable failure becomes a RuntimeException that carries the classifier's
                // message, with the original throwable as its cause.
                if (!info.isQueueable) {
                    throw RuntimeException(info.message, throwable)
                }
                queueCheckinEvent(
                    truckId, kmStart, dieselLevel, wasRefueledStart, refuelLitersStart,
                    persistedFront, persistedRear, notes, helperIds, clientEventId, snap,
                )
                // After queueing, success is reported with a placeholder whose id is 0, marking it
                // as not yet created on the server.
                offlinePlaceholderCheckin(truckId, kmStart)
            }
        }
        val checkin = result.getOrNull()
        // Só considera sucesso real se vier um checkin com id != 0 (criado online).
        if (result.isSuccess && checkin != null && checkin.id != 0) {
            Log.i(TAG, "storeCheckin OK id=${checkin.id}")
            // Photos are deleted and the session stored only for a server-created check-in. After
            // a placeholder, the files are kept, because the queued event refers to them by
            // absolute path in its label map.
            PhotoStorage.cleanupSyncedPhotos(persistedFront.absolutePath)
            PhotoStorage.cleanupSyncedPhotos(persistedRear.absolutePath)
            persistCurrentSession(checkin)
        } else if (result.isSuccess && checkin != null && checkin.id == 0) {
            Log.w(TAG, "storeCheckin returned offline placeholder — caller MUST surface")
        }
        return result
    }

    suspend fun closeCurrentCheckin(
        kmEnd: Int,
        wasRefueled: Boolean,
        refuelLiters: Double?,
        dieselLevelEnd: Double,
        photoFrontEnd: File,
        photoRearEnd: File,
        notesEnd: String?,
    ): Result<String> {
        // Closing has no offline queue. The server call's Result is returned unchanged, and photos
        // are deleted and the session cleared only on success.
        val persistedFront = PhotoStorage.persistPhoto(photoFrontEnd, context, 0)
        val persistedRear = PhotoStorage.persistPhoto(photoRearEnd, context, 0)
        val clientEventId = newClientEventId()

        val result = driverRepository.closeCheckin(
            kmEnd, wasRefueled, refuelLiters, dieselLevelEnd,
            persistedFront, persistedRear, notesEnd,
            clientEventId = clientEventId,
        )
        if (result.isSuccess) {
            PhotoStorage.cleanupSyncedPhotos(persistedFront.absolutePath)
            PhotoStorage.cleanupSyncedPhotos(persistedRear.absolutePath)
            clearCurrentSession()
        }
        return result
    }

    suspend fun finishDay(
        kmEnd: Int,
        wasRefueled: Boolean,
        refuelLiters: Double?,
        dieselLevelEnd: Double,
        photoFrontEnd: File,
        photoRearEnd: File,
        notesEnd: String?,
    ): Result<String> {
        // Offline is decided before any server call. The queued finish_day event stores both photo
        // paths in its label map.
        val persistedFront = PhotoStorage.persistPhoto(photoFrontEnd, context, 0)
        val persistedRear = PhotoStorage.persistPhoto(photoRearEnd, context, 0)
        val snap = snapshot()
        val clientEventId = newClientEventId()

        // When offline, a queueing error is not caught and propagates to the caller. Once queued,
        // the session is cleared as on the queued-after-error path below.
        if (!connectivityMonitor.isOnline.value) {
            queueFinishDayEvent(kmEnd, wasRefueled, refuelLiters, dieselLevelEnd,
                persistedFront, persistedRear, notesEnd, clientEventId, snap)
            clearCurrentSession()
            return Result.success("Dia finalizado offline — será sincronizado automaticamente")
        }

        var result = driverRepository.finishDay(
            kmEnd, wasRefueled, refuelLiters, dieselLevelEnd,
            persistedFront, persistedRear, notesEnd,
            clientEventId = clientEventId,
        )
        // A non-retryable failure is returned without clearing the session. A retryable one is
        // replaced by the Result of the queueing attempt, which fails if the insert throws.
        result.exceptionOrNull()?.let { e ->
            if (!isRetryableError(e)) return result
            result = runCatching {
                queueFinishDayEvent(kmEnd, wasRefueled, refuelLiters, dieselLevelEnd,
                    persistedFront, persistedRear, notesEnd, clientEventId, snap)
                "Dia finalizado offline — será sincronizado automaticamente"
            }
        }
        // The session is cleared both after a server success and after a successful queueing.
        if (result.isSuccess) {
            clearCurrentSession()
        }
        return result
    }

    // endregion

    // region Session Persistence

    private suspend fun persistCurrentSession(checkin: Checkin) {
        // Guard: a checkin with id == 0 (offline placeholder) is not a real active session.
        if (checkin.id == 0) return
        // A check-in that already has ended_at is never stored as the current session.
        if (checkin.ended_at != null) {
            Log.w(TAG, "Refusing to persist session: checkin ${checkin.id} already ended (${checkin.ended_at})")
            return
        }
        // DataStore write errors are logged and swallowed, so a persistence failure never turns a
        // check-in success into a failure.
        runCatching {
            dataStore.edit { prefs -> prefs.persistCurrentSessionPrefs(checkin) }
        }.onFailure { t ->
            Log.w(TAG, "Failed to persist current session", t)
        }
    }

    private suspend fun clearCurrentSession() {
        // As with persisting, failures here are only logged and never reach the caller.
        runCatching {
            dataStore.edit { prefs -> prefs.clearCurrentSessionPrefs() }
        }.onFailure { t ->
            Log.w(TAG, "Failed to clear current session", t)
        }
    }

    /**
     * Reconcilia o estado local com um checkin recebido do servidor (ou null).
     */
    suspend fun syncCurrentSessionFromCheckin(todayCheckin: Checkin?) {
        // Only a check-in without ended_at is stored. Null and ended check-ins both clear the
        // stored session, and persistCurrentSession also skips the placeholder with id 0.
        if (todayCheckin != null && todayCheckin.ended_at == null) {
            persistCurrentSession(todayCheckin)
        } else {
            clearCurrentSession()
        }
    }

    // endregion

    // region Return to Center

    suspend fun returnToCenter(routeId: Int): Result<String> {
        val snap = snapshot()
        val clientEventId = newClientEventId()

        // Queueing here runs outside runCatching, so an insert error throws to the caller instead
        // of returning a failed Result.
        if (!connectivityMonitor.isOnline.value) {
            val endpoint = "api/driver/route/$routeId/return"
            val payloadJson = gson.toJson(buildOccurredPayload(snap = snap, clientEventId = clientEventId))
            queueEvent("return_to_center", endpoint, clientEventId, payloadJson, snap = snap)
            return Result.success("Salvo offline — será sincronizado automaticamente")
        }

        // Online, the server call receives only the route id and clientEventId, not the occurred
        // metadata payload built for the queue.
        val result = driverRepository.returnToCenter(routeId, clientEventId)
        // Retryable failures are queued under the same clientEventId; non-retryable ones are
        // returned as they are.
        result.exceptionOrNull()?.let { e ->
            if (!isRetryableError(e)) return result
            return runCatching {
                // Retryable: enfileirar para sync posterior
                val endpoint = "api/driver/route/$routeId/return"
                val payloadJson = gson.toJson(buildOccurredPayload(snap = snap, clientEventId = clientEventId))
                queueEvent("return_to_center", endpoint, clientEventId, payloadJson, snap = snap)
                "Salvo offline — será sincronizado automaticamente"
            }
        }
        return result
    }

    // endregion

    // region Start Route

    suspend fun startRoute(routeId: Int): Result<StartRouteResponse> {
        val snap = snapshot()
        val clientEventId = newClientEventId()

        // Online, the server result is returned directly with no queued fallback, even for
        // retryable errors.
        if (connectivityMonitor.isOnline.value) {
            return driverRepository.startRoute(routeId, clientEventId)
        }
        // Offline: retorna rota cacheada e enfileira evento
        val cachedRoute = driverRepository.activeRoute().getOrNull()
        // An offline start needs route data from driverRepository.activeRoute(). Without it, the
        // call fails with a message asking the user to connect, and nothing is queued.
        if (cachedRoute == null) {
            return Result.failure(
                IllegalStateException(
                    "Sem dados de rota disponíveis offline. Conecte-se à internet pelo menos uma vez antes de iniciar."
                )
            )
        }
        val endpoint = "api/driver/route/$routeId/start"
        val payloadJson = gson.toJson(buildOccurredPayload(snap = snap, clientEventId = clientEventId))
        // Queued before returning; an insert error throws to the caller.
        queueEvent("start_route", endpoint, clientEventId, payloadJson, snap = snap)
        // The tracking token is taken from the route data obtained offline.
        return Result.success(StartRouteResponse(route = cachedRoute, tracking_token = cachedRoute.tracking_token))
    }

    // endregion

    // region Arrived at Center

    suspend fun arrivedAtCenter(routeId: Int): Result<String> {
        val snap = snapshot()
        val clientEventId = newClientEventId()

        // Works like returnToCenter: it queues directly when offline, queues on a retryable
        // failure when online, and otherwise returns the server Result.
        if (!connectivityMonitor.isOnline.value) {
            val endpoint = "api/driver/route/$routeId/arrived-center"
            val payloadJson = gson.toJson(buildOccurredPayload(snap = snap, clientEventId = clientEventId))
            queueEvent("arrived_at_center", endpoint, clientEventId, payloadJson, snap = snap)
            return Result.success("Salvo offline — será sincronizado automaticamente")
        }

        val result = driverRepository.arrivedAtCenter(routeId, clientEventId)
        result.exceptionOrNull()?.let { e ->
            if (!isRetryableError(e)) return result
            return runCatching {
                val endpoint = "api/driver/route/$routeId/arrived-center"
                val payloadJson = gson.toJson(buildOccurredPayload(snap = snap, clientEventId = clientEventId))
                queueEvent("arrived_at_center", endpoint, clientEventId, payloadJson, snap = snap)
                "Salvo offline — será sincronizado automaticamente"
            }
        }
        return result
    }

    // endregion

    // region Stop Local State

    private suspend fun upsertStopState(
        stopId: Int,
        routeId: Int,
        status: String,
        syncStatus: String,
        snap: GeoSnapshot,
        pendingEventId: Long?,
    ) {
        // Defensive: never let a stop_local_state write crash the caller's path —
        // the queued event (or already-executed server op) must survive even if this
        // helper hits an SQLite error.
        runCatching {
            // The row carries the local status (arrived, completed or not_delivered), the sync
            // state (SUCCESS or pending_sync) and the linked pending row id, which is null after
            // an online success.
            stopLocalStateDao.upsert(
                StopLocalStateEntity(
                    stopId = stopId,
                    routeId = routeId,
                    syncStatus = syncStatus,
                    localStatus = status,
                    occurredAt = snap.occurredAt,
                    pendingEventId = pendingEventId,
                )
            )
        }.onFailure { t ->
            Log.w(TAG, "upsertStopState failed for stop $stopId", t)
        }
    }

    // endregion

    // region Event Queue Helpers

    private suspend fun queueEvent(
        eventType: String,
        endpoint: String,
        clientEventId: String,
        payloadJson: String? = null,
        photoPaths: String? = null,
        photoLabelMap: String? = null,
        snap: GeoSnapshot,
    ): Long {
        // Occurred time and coordinates go into dedicated columns, whatever the payload holds.
        // driverId falls back to 0 when the token store has none, and checkinId may stay null.
        val event = PendingEventEntity(
            clientEventId = clientEventId,
            eventType = eventType,
            endpoint = endpoint,
            payload = payloadJson,
            photoLocalPaths = photoPaths,
            photoLabelMap = photoLabelMap,
            occurredAt = snap.occurredAt,
            occurredLat = snap.lat,
            occurredLng = snap.lng,
            occurredAccuracyM = snap.accuracyM,
            // Use only locally-available data — never call the API here.
            driverId = tokenStore.driverId.value ?: 0,
            checkinId = tokenStore.currentCheckinId.value,
        )
        // The row id returned by the insert is what callers store as pendingEventId in
        // stop_local_state.
        val id = pendingEventDao.insert(event)
        Log.i(TAG, "Queued event #$id ($clientEventId): $eventType → $endpoint")
        return id
    }

    private suspend fun queueDeliverEvent(
        stopId: Int,
        photoPaths: String,
        notes: String?,
        clientEventId: String,
        snap: GeoSnapshot,
        trailSnapshot: String? = null,
    ): Long {
        // The queued deliver body holds only notes and trail_snapshot. client_event_id and the
        // occurred values travel in the entity columns set by queueEvent, not in this JSON.
        val body = JsonObject()
        if (notes != null) body.addProperty("notes", notes)
        if (trailSnapshot != null) body.addProperty("trail_snapshot", trailSnapshot)
        return queueEvent(
            eventType = "deliver_stop",
            endpoint = "api/driver/stops/$stopId/deliver",
            clientEventId = clientEventId,
            payloadJson = gson.toJson(body),
            photoPaths = photoPaths,
            snap = snap,
        )
    }

    private suspend fun queueNotDeliveredEvent(
        stopId: Int,
        reason: String,
        notes: String?,
        photoPaths: String,
        clientEventId: String,
        snap: GeoSnapshot,
    ): Long {
        // reason is always present and notes optional. Unlike the online path, no metadata keys
        // are added to this body.
        val body = JsonObject().apply {
            addProperty("reason", reason)
            if (notes != null) addProperty("notes", notes)
        }
        return queueEvent(
            eventType = "not_delivered",
            endpoint = "api/driver/stops/$stopId/not-delivered",
            clientEventId = clientEventId,
            payloadJson = gson.toJson(body),
            photoPaths = photoPaths.ifBlank { null },
            snap = snap,
        )
    }

    /**
     * Enfileira o evento de check-in para sync posterior.
     */
    private suspend fun queueCheckinEvent(
        truckId: Int,
        kmStart: Int,
        dieselLevel: Double,
        wasRefueledStart: Boolean,
        refuelLitersStart: Double?,
        photoFront: File,
        photoRear: File,
        notes: String?,
        helperIds: List<Int>?,
        clientEventId: String,
        snap: GeoSnapshot,
    ): Long {
        // Scalar fields go in the payload. refuel_liters_start and notes are added only when
        // non-null, and helper_ids is added as a JSON array only when it is non-empty.
        val body = JsonObject().apply {
            addProperty("truck_id", truckId)
            addProperty("km_start", kmStart)
            addProperty("diesel_level", dieselLevel)
            addProperty("was_refueled_start", wasRefueledStart)
            if (refuelLitersStart != null) addProperty("refuel_liters_start", refuelLitersStart)
            if (notes != null) addProperty("notes", notes)
            if (!helperIds.isNullOrEmpty()) add("helper_ids", gson.toJsonTree(helperIds))
        }
        // Caminhos das fotos vão no mapa de rótulos para reconstrução posterior
        val photoMeta = JsonObject().apply {
            // The photo files are not part of the payload. Their absolute paths are stored in
            // photoLabelMap under the same names as the Checkin fields, photo_front_start and
            // photo_rear_start.
            addProperty("photo_front_start", photoFront.absolutePath)
            addProperty("photo_rear_start", photoRear.absolutePath)
        }
        return queueEvent(
            eventType = "store_checkin",
            endpoint = "api/driver/checkin",
            clientEventId = clientEventId,
            payloadJson = gson.toJson(body),
            photoLabelMap = gson.toJson(photoMeta),
            snap = snap,
        )
    }

    private suspend fun queueFinishDayEvent(
        kmEnd: Int,
        wasRefueled: Boolean,
        refuelLiters: Double?,
        dieselLevelEnd: Double,
        photoFront: File,
        photoRear: File,
        notesEnd: String?,
        clientEventId: String,
        snap: GeoSnapshot,
    ): Long {
        // Optional refuel_liters and notes_end are left out when null. The photo paths again go to
        // the label map, under photo_front_end and photo_rear_end.
        val body = JsonObject().apply {
            addProperty("km_end", kmEnd)
            addProperty("was_refueled", wasRefueled)
            if (refuelLiters != null) addProperty("refuel_liters", refuelLiters)
            addProperty("diesel_level_end", dieselLevelEnd)
            if (notesEnd != null) addProperty("notes_end", notesEnd)
        }
        val photoMeta = JsonObject().apply {
            addProperty("photo_front_end", photoFront.absolutePath)
            addProperty("photo_rear_end", photoRear.absolutePath)
        }
        return queueEvent(
            eventType = "finish_day",
            endpoint = "api/driver/finish-day",
            clientEventId = clientEventId,
            payloadJson = gson.toJson(body),
            photoLabelMap = gson.toJson(photoMeta),
            snap = snap,
        )
    }

    /** Placeholder Checkin para quando o checkin foi enfileirado offline (server não o devolveu). */
    private fun offlinePlaceholderCheckin(truckId: Int, kmStart: Int): Checkin {
        // The values here are filler. diesel_level is 0.0 rather than the entered level, and
        // date is the device's local date.
        return Checkin(
            id = 0,
            driver_id = 0,
            truck_id = truckId,
            date = LocalDate.now().toString(),
            started_at = null,
            ended_at = null,
            km_start = kmStart,
            km_end = null,
            diesel_level = 0.0,
            diesel_level_end = null,
            was_refueled = null,
            was_refueled_start = null,
            refuel_liters_start = null,
            refuel_liters = null,
            photo_front_start = null,
            photo_rear_start = null,
            photo_front_end = null,
            photo_rear_end = null,
            notes = "Checkin offline — sincronizando",
            notes_end = null,
            truck = null,
        )
    }

    private fun triggerOneoffSync() {
        // Falhas do WorkManager não devem propagar ao caller
        runCatching {
            // The work is expedited when quota allows. Otherwise,
            // RUN_AS_NON_EXPEDITED_WORK_REQUEST lets it run as normal work instead of being
            // rejected.
            val request = OneTimeWorkRequest.Builder(EventSyncWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            // Because of the unique name and REPLACE, each call cancels any unfinished request
            // under event_sync_oneoff and enqueues a fresh one. A burst of queued events therefore
            // leaves a single pending run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "event_sync_oneoff",
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }.onFailure { t ->
            Log.w(TAG, "Failed to trigger oneoff sync", t)
        }
    }

    // endregion

    // region Error Classification

    private fun isRetryableError(e: Throwable): Boolean = when (e) {
        is UnknownHostException,
        is ConnectException,
        is SocketTimeoutException,
        is IOException -> true
        is HttpException -> e.code() in 500..599 || e.code() == 408 || e.code() == 429
        else -> false
    }

    // endregion
}
