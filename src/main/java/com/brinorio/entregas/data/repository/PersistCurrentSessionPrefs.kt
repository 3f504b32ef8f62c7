package com.brinorio.entregas.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.brinorio.entregas.data.model.Checkin
import com.brinorio.entregas.di.PrefsKeys

/**
 * Persists the current session identifiers from a [Checkin] inside a preferences
 * edit block. The truck plate is only written when the checkin carries one.
 */
internal fun MutablePreferences.persistCurrentSessionPrefs(
    checkin: Checkin,
) {
    this[PrefsKeys.CURRENT_CHECKIN_ID] = checkin.id.toString()
    this[PrefsKeys.CURRENT_TRUCK_ID] = checkin.truck_id.toString()
    // With no plate, this never removes the key, so any earlier plate value remains.
    checkin.truck?.plate?.let { this[PrefsKeys.CURRENT_TRUCK_PLATE] = it }
}
