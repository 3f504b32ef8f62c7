/*
 * Profile screen state; defaults mean loading, online, no profile yet and no error.
 */
package com.brinorio.entregas.ui.profile

import com.brinorio.entregas.data.model.ProfileResponse

data class ProfileUiState(
    val isLoading: Boolean = true,
    val isOnline: Boolean = true,
    val profile: ProfileResponse? = null,
    val pendingEventsCount: Int = 0,
    val error: String? = null
)
