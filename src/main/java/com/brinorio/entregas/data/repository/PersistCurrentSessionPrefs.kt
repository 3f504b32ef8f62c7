package com.brinorio.entregas.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.brinorio.entregas.data.model.Checkin
import com.brinorio.entregas.di.PrefsKeys

/**
 * Persists the current session identifiers from a [Checkin] inside a preferences
 * edit block. The truck plate is only written when the checkin carries one; a plate stored for
 * another truck is removed.
 */
internal fun MutablePreferences.persistCurrentSessionPrefs(
    checkin: Checkin,
) {
    val truckChanged = this[PrefsKeys.CURRENT_TRUCK_ID] != checkin.truck_id.toString()
    this[PrefsKeys.CURRENT_CHECKIN_ID] = checkin.id.toString()
    this[PrefsKeys.CURRENT_TRUCK_ID] = checkin.truck_id.toString()
    // With no plate, the stored one stays only while it belongs to the same truck.
    checkin.truck?.plate?.let { this[PrefsKeys.CURRENT_TRUCK_PLATE] = it }
        ?: run { if (truckChanged) remove(PrefsKeys.CURRENT_TRUCK_PLATE) }
}
