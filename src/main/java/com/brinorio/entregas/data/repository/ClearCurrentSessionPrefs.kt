package com.brinorio.entregas.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.brinorio.entregas.di.PrefsKeys

/**
 * Clears the "current session" keys inside a preferences edit block.
 */
internal fun MutablePreferences.clearCurrentSessionPrefs() {
    // Only these three session keys are removed; other preferences stay untouched.
    remove(PrefsKeys.CURRENT_CHECKIN_ID)
    remove(PrefsKeys.CURRENT_TRUCK_ID)
    remove(PrefsKeys.CURRENT_TRUCK_PLATE)
}
