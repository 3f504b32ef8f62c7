/*
 * Immutable state for the route screen, starting as loading with no route, error or running
 * action.
 */
package com.brinorio.entregas.ui.route

import com.brinorio.entregas.data.model.Route

data class RouteUiState(
    val isLoading: Boolean = true,
    val route: Route? = null,
    val error: String? = null,
    val actionLoading: Boolean = false,
)
