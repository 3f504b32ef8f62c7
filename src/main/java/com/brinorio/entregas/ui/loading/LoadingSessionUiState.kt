/*
 * Holds the immutable state for a loading-session screen: load progress, the session and its
 * classification, selectable operators, action progress, an error message and two navigation
 * flags.
 */
package com.brinorio.entregas.ui.loading

import com.brinorio.entregas.data.model.LoadingClassification
import com.brinorio.entregas.data.model.LoadingOperator
import com.brinorio.entregas.data.model.LoadingSession

/**
 * The defaults give the initial state: loading is under way, the id is zero, no session or
 * operators exist yet, and neither navigation flag is set. Updates go through the data-class copy.
 */
data class LoadingSessionUiState(
    val isLoading: Boolean = true,
    val truckLoadId: Int = 0,
    val session: LoadingSession? = null,
    val classification: LoadingClassification? = null,
    val availableOperators: List<LoadingOperator> = emptyList(),
    val actionLoading: Boolean = false,
    val error: String? = null,
    val finishedNavigate: Boolean = false,
    val cancelledNavigate: Boolean = false
)
