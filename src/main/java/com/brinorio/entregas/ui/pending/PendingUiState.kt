/*
 * Immutable screen state with queued and permanently failed events, a storage byte count, an
 * optional message and online status, starting in loading.
 */
package com.brinorio.entregas.ui.pending

import com.brinorio.entregas.data.local.entity.PendingEventEntity

data class PendingUiState(
    val isLoading: Boolean = true,
    val pending: List<PendingEventEntity> = emptyList(),
    val failedPermanent: List<PendingEventEntity> = emptyList(),
    val storageBytes: Long = 0L,
    val message: String? = null,
    val isOnline: Boolean = false,
)
