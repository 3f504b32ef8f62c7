/*
 * Holds the state of the pending-events screen: the connectivity flag, the pending and permanently
 * failed events read from the DAO, and the bytes used by stored photos. refresh reloads the lists.
 * retryNow enqueues a one-off sync job and refreshes again once that job finishes. reactivate and
 * replacePhotos first change the event through the DAO, then trigger a retry and a refresh. Every
 * update replaces the single state value with a copy, so fields not named in a given update keep
 * their values.
 */
package com.brinorio.entregas.ui.pending

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.sync.EventSyncWorker
import com.brinorio.entregas.util.ConnectivityMonitor
import com.brinorio.entregas.util.PhotoStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class PendingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pendingEventDao: PendingEventDao,
    private val connectivityMonitor: ConnectivityMonitor,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; the screen reads it through the read-only state
     * property.
     */
    private val _state = MutableStateFlow(PendingUiState())
    val state: StateFlow<PendingUiState> = _state

    init {
        viewModelScope.launch {
            // This collection runs for the lifetime of the ViewModel and changes only isOnline, so
            // it never overwrites the lists loaded by refresh.
            connectivityMonitor.isOnline.collect { online ->
                _state.value = _state.value.copy(isOnline = online)
            }
        }
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            val pendingList = pendingEventDao.getAllPending()
            val failedList = pendingEventDao.getAllFailedPermanent()
            // If reading storage usage throws, 0 is shown instead, so the event lists still load.
            val storageBytes = runCatching { PhotoStorage.getStorageUsage(context) }.getOrDefault(0L)
            _state.value = _state.value.copy(
                isLoading = false,
                pending = pendingList,
                failedPermanent = failedList,
                storageBytes = storageBytes
            )
        }
    }

    /** Dispara o EventSyncWorker imediatamente. */
    fun retryNow() {
        runCatching {
            val request = OneTimeWorkRequest.Builder(EventSyncWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            // The fixed unique name with REPLACE keeps at most one such job; a second tap cancels
            // the earlier one and queues this one instead.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "event_sync_oneoff",
                ExistingWorkPolicy.REPLACE,
                request
            )
            _state.value = _state.value.copy(message = "Sincronização disparada")
            // The lists are read again once this sync has run, so sent events leave the screen.
            viewModelScope.launch {
                // A cancelled request also counts as finished, so the refresh still runs if a
                // later tap replaces this job.
                WorkManager.getInstance(context).getWorkInfoByIdFlow(request.id).first { it?.state?.isFinished == true }
                refresh()
            }
        }.onFailure {
            _state.value = _state.value.copy(message = "Falha ao disparar sync: ${it.message}")
        }
    }

    /** Reativa manualmente um evento com falha definitiva. */
    fun reactivate(eventId: Long) {
        viewModelScope.launch {
            // A fresh random UUID string goes with each reactivation.
            pendingEventDao.reactivateManual(eventId, UUID.randomUUID().toString())
            retryNow()
            // Refreshes at once so the reactivated event moves lists; retryNow refreshes again
            // after the sync job.
            refresh()
        }
    }

    /**
     * Permite o usuario substituir fotos invalidas. As novas fotos sao persistidas
     * pelo PhotoStorage e o evento e reativado.
     */
    fun replacePhotos(eventId: Long, newPhotos: List<File>) {
        viewModelScope.launch {
            val event = pendingEventDao.findById(eventId) ?: return@launch
            // The stop id is the second-to-last path segment: "stops/42/events" splits into three
            // parts, and index 1 gives 42. A non-numeric segment, or a path with a single segment
            // (index -1), gives 0.
            val stopId = event.endpoint.split("/").let {
                it.getOrNull(it.size - 2)?.toIntOrNull() ?: 0
            }
            val persisted = newPhotos.map { PhotoStorage.persistPhoto(it, context, stopId) }
            // Stored paths are joined with commas into one string.
            val photoPaths = persisted.joinToString(",") { it.absolutePath }
            pendingEventDao.replacePhotosAndReactivate(eventId, photoPaths, UUID.randomUUID().toString())
            retryNow()
            refresh()
        }
    }

    fun clearMessage() { _state.value = _state.value.copy(message = null) }
}
