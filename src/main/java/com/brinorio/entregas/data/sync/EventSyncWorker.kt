/*
 * Drains the local event queue to the server in one WorkManager run. doWork reads the logged-in
 * driver's pending rows and marks each one syncing. It then hands the row to send, which rebuilds
 * the request for that event type from the JSON payload, the stored location and the photo files.
 * The outcome sets the row's status: sent, put back for a later retry (which ends the whole run),
 * or failed for good through failForGood, which also flags the stop's local state and posts a
 * notification. Only a run that was not cut short by a retry purges week-old synced rows and stop
 * states.
 */
package com.brinorio.entregas.data.sync

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brinorio.entregas.BrinorioApp
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.local.dao.StopLocalStateDao
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import com.brinorio.entregas.util.NetworkErrorClassifier
import com.brinorio.entregas.util.PhotoStorage
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the events queued in pending_events, oldest first, each to the endpoint of its type, with its
 * clientEventId as Idempotency-Key and client_event_id so a resend is recognised by the server.
 * Sent rows become EVM_SEND; a network or server-side error stops the run and retries later; a
 * rejection or a lost photo marks the row failed for good and posts a notification.
 */
@HiltWorker
class EventSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val pendingEventDao: PendingEventDao,
    private val stopLocalStateDao: StopLocalStateDao,
    private val cachedDataDao: CachedDataDao,
    private val api: ApiService,
    private val tokenStore: TokenStore,
    private val gson: Gson,
) : CoroutineWorker(context, params) {

    /**
     * Thrown by existing() and labelledPhotos when a photo file or its map entry is gone. doWork
     * catches it before the generic handler, so the row is never passed to NetworkErrorClassifier
     * and is marked POISON straight away.
     */
    private class MissingPhotoException(path: String) : Exception("Foto persistida não encontrada: $path")

    override suspend fun doWork(): Result {
        /**
         * Called before the pending query below, so any rows it restores are picked up by this
         * same run.
         */
        pendingEventDao.recoverStuckSyncing()
        // Events go out with the session's token, so only the logged-in driver's events are sent.
        val driverId = tokenStore.driverId.value ?: return Result.success()
        /**
         * Each row is claimed and settled before the next one starts, so events reach the server
         * one at a time, in the order the DAO returns them.
         */
        for (event in pendingEventDao.getAllPendingForDriver(driverId)) {
            // The row is marked syncing before the request goes out. If the process dies mid-send,
            // the row stays in that state until recoverStuckSyncing runs at the start of a later
            // run.
            pendingEventDao.markSyncing(event.id)
            try {
                send(event)
            } catch (e: MissingPhotoException) {
                // POISON keeps a lost photo apart from a server rejection (FAILED). The loop goes
                // on, so the rest of the queue is not held back.
                failForGood(event, "POISON", e.message!!)
                continue
            } catch (e: Exception) {
                val info = NetworkErrorClassifier.classify(e)
                // A queueable error puts the row back as PENDING_EVENT and ends the whole run.
                // Example: with A, B and C queued, if B times out, A is sent, B waits and C is not
                // attempted until WorkManager runs the worker again, so later events never
                // overtake B.
                if (info.isQueueable) {
                    Log.w(TAG, "Event ${event.id} not sent, retrying later: ${info.message}")
                    pendingEventDao.markFinished(event.id, "PENDING_EVENT", info.message, null)
                    return Result.retry()
                }
                // A non-queueable error is final for this row only. The loop continues with the
                // next event.
                failForGood(event, "FAILED", info.message)
                continue
            }
            // The row is marked sent, with the send time, only after the api call returned without
            // throwing.
            pendingEventDao.markFinished(event.id, "EVM_SEND", null, System.currentTimeMillis())
            stopLocalStateDao.updateByPendingEvent(event.id, "SUCCESS")
            // Photos are removed only after a confirmed send, so a retried or failed event keeps
            // its files. The list is joined back into the comma form cleanupSyncedPhotos takes.
            PhotoStorage.cleanupSyncedPhotos(photoPaths(event).joinToString(","))
            if (event.eventType == "arrived_at_center") {
                // The route is over: its cached copy and its synced stop states are no longer needed.
                cachedDataDao.delete("active_route")
                // idOf reads the route id from the endpoint, e.g. ".../route/7/arrived" gives 7. A
                // null id skips only this stop-state cleanup.
                idOf(event)?.let { stopLocalStateDao.cleanupSyncedForRoute(it) }
            }
        }
        /**
         * The cutoff is now minus 604,800,000 ms (7 days). It is reached only when the loop ran to
         * its end without returning retry.
         */
        val weekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)
        pendingEventDao.deleteSyncedOlderThan(weekAgo)
        stopLocalStateDao.deleteOlderThan(weekAgo)
        return Result.success()
    }

    /**
     * Builds one request per event type. The clientEventId goes both as the Idempotency-Key header
     * and as client_event_id. Required fields are forced with !!, so a payload missing one throws
     * NullPointerException, which doWork handles in its generic catch. Optional text fields pass
     * null. not_delivered sends null instead of an empty photo list, and helper_ids becomes one
     * text part per id, or null when the array is absent.
     */
    private suspend fun send(event: PendingEventEntity) {
        val key = event.clientEventId
        // A null payload becomes an empty object, so every str() lookup below returns null instead
        // of failing.
        val payload = event.payload?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        // Returns null both for a missing key and for an explicit JSON null. asString would still
        // throw on an object or array value.
        fun str(name: String) = payload.get(name)?.takeUnless { it.isJsonNull }?.asString
        // Converts epoch millis to an ISO-8601 UTC instant, e.g. 0 becomes "1970-01-01T00:00:00Z".
        val occurredAt = Instant.ofEpochMilli(event.occurredAt).toString()
        // An unknown type throws IllegalArgumentException, which reaches doWork's generic catch
        // like any other error.
        when (event.eventType) {
            "arrive_stop" -> api.arriveAtStop(key, idOf(event)!!, occurredAt, key)
            "deliver_stop" -> api.deliverStop(
                key, idOf(event)!!, photoParts("photos[]", photoFiles(event)), text(str("notes")), text(occurredAt),
                text(event.occurredLat), text(event.occurredLng), text(event.occurredAccuracyM), text(key),
                text(str("trail_snapshot")),
            )
            "not_delivered" -> api.markNotDelivered(
                key, idOf(event)!!, text(str("reason").orEmpty())!!, text(str("notes")),
                photoParts("photos[]", photoFiles(event)).ifEmpty { null }, text(occurredAt),
                text(event.occurredLat), text(event.occurredLng), text(event.occurredAccuracyM), text(key),
            )
            "store_checkin" -> {
                // Both files are resolved before the request is built, so a lost photo throws
                // MissingPhotoException and nothing is sent.
                val (front, rear) = labelledPhotos(event, "photo_front_start", "photo_rear_start")
                api.storeCheckin(
                    key, text(str("truck_id"))!!, text(str("km_start"))!!, text(str("diesel_level"))!!,
                    text(if (payload.get("was_refueled_start")?.asBoolean == true) "1" else "0")!!,
                    text(str("refuel_liters_start")), photoParts("photo_front_start", listOf(front)).single(),
                    photoParts("photo_rear_start", listOf(rear)).single(), text(str("notes")),
                    payload.getAsJsonArray("helper_ids")?.map { text(it.asString)!! }, text(key)!!,
                )
            }
            "finish_day" -> {
                // Same resolution as the check-in, using the end-of-day field names for the label
                // map.
                val (front, rear) = labelledPhotos(event, "photo_front_end", "photo_rear_end")
                api.finishDay(
                    key, text(str("km_end"))!!, text(if (payload.get("was_refueled")?.asBoolean == true) "1" else "0")!!,
                    text(str("refuel_liters")), text(str("diesel_level_end"))!!,
                    photoParts("photo_front_end", listOf(front)).single(), photoParts("photo_rear_end", listOf(rear)).single(),
                    text(str("notes_end")), text(key)!!,
                )
            }
            "start_route" -> api.startRoute(key, idOf(event)!!)
            "return_to_center" -> api.returnToCenter(key, idOf(event)!!)
            "arrived_at_center" -> api.arrivedAtCenter(key, idOf(event)!!)
            else -> throw IllegalArgumentException("Tipo de evento desconhecido: ${event.eventType}")
        }
    }

    /** The id before the action: "api/driver/stops/42/deliver" → 42, "api/driver/route/7/start" → 7. */
    private fun idOf(event: PendingEventEntity): Int? =
        event.endpoint.split("/").let { it.getOrNull(it.size - 2)?.toIntOrNull() }

    /** Stop photos: the comma-separated photoLocalPaths (also where a replaced photo is stored). */
    private fun photoPaths(event: PendingEventEntity): List<String> =
        event.photoLocalPaths?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
            ?: event.photoLabelMap?.let { gson.fromJson(it, JsonObject::class.java).entrySet().map { e -> e.value.asString } }
            ?: emptyList()

    /**
     * Every listed path must exist. The first missing one throws, so a delivery is never sent with
     * only part of its photos.
     */
    private fun photoFiles(event: PendingEventEntity): List<File> = photoPaths(event).map { existing(it) }

    /** Check-in and finish-day photos: by field name in photoLabelMap, or front and rear of replaced photos. */
    private fun labelledPhotos(event: PendingEventEntity, front: String, rear: String): Pair<File, File> {
        // Replaced photos take precedence: with two or more non-blank entries in photoLocalPaths,
        // the first is front and the second is rear. With fewer entries, the label map is used.
        val replaced = event.photoLocalPaths?.split(",")?.filter { it.isNotBlank() }
        if (replaced != null && replaced.size >= 2) return existing(replaced[0]) to existing(replaced[1])
        val map = event.photoLabelMap?.let { gson.fromJson(it, JsonObject::class.java) }
        // Throws for a missing name, and also when photoLabelMap itself is null.
        fun path(name: String) = map?.get(name)?.asString ?: throw MissingPhotoException("photo_path missing ($name)")
        return existing(path(front)) to existing(path(rear))
    }

    /**
     * Existence is checked here, before any upload, so a lost file becomes a MissingPhotoException
     * instead of an I/O error the classifier might treat as retryable.
     */
    private fun existing(path: String): File = File(path).also { if (!it.exists()) throw MissingPhotoException(path) }

    /**
     * Each file becomes a part named after the field, carrying its own file name and typed
     * image/jpeg. "photos[]" is repeated once per photo.
     */
    private fun photoParts(field: String, files: List<File>): List<MultipartBody.Part> = files.map {
        MultipartBody.Part.createFormData(field, it.name, it.asRequestBody("image/jpeg".toMediaTypeOrNull()))
    }

    /**
     * Null in gives null out, which keeps optional fields out of the request. Anything else goes
     * through toString, e.g. 12.5 becomes "12.5".
     */
    private fun text(v: Any?): RequestBody? = v?.toString()?.toRequestBody("text/plain".toMediaTypeOrNull())

    /**
     * Marks the row with the final status and error, copies the failure into the stop's local
     * state, then notifies the user.
     */
    private suspend fun failForGood(event: PendingEventEntity, status: String, error: String) {
        Log.w(TAG, "Event ${event.id} (${event.eventType}) failed for good: $error")
        pendingEventDao.markFinished(event.id, status, error, null)
        stopLocalStateDao.updateByPendingEvent(event.id, "FAILED", error)
        notifyFailure(event)
    }

    /** Opens MainActivity on the pending screen (extra open_pending = true). */
    private fun notifyFailure(event: PendingEventEntity) {
        // Wrapped in runCatching so a notification error is only logged. The row has already been
        // marked by then, and the worker still moves on to the next event.
        runCatching {
            val intent = Intent(applicationContext, MainActivity::class.java)
                .putExtra("open_pending", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Using the event id as the request code gives each failed event its own
            // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite another event's intent.
            val pending = PendingIntent.getActivity(
                applicationContext, event.id.toInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // High priority with auto-cancel: the notification goes away once the user taps it to
            // open the pending screen.
            val notification = NotificationCompat.Builder(applicationContext, BrinorioApp.SYNC_FAILURE_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle("Falha ao sincronizar")
                .setContentText("Um evento não pôde ser enviado e precisa de atenção.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build()
            // The notification id is the base plus the event id, e.g. event 5 gets 2005. Each
            // failed event gets its own notification, and a repeat failure of the same event
            // replaces it.
            applicationContext.getSystemService(NotificationManager::class.java)
                .notify(NOTIFICATION_BASE + event.id.toInt(), notification)
        }.onFailure { Log.w(TAG, "Failed to post the sync failure notification", it) }
    }

    companion object {
        private const val TAG = "EventSyncWorker"
        /**
         * Offset added to event ids to form notification ids.
         */
        private const val NOTIFICATION_BASE = 2000
    }
}
