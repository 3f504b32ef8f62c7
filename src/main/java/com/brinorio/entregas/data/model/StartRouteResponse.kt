/*
 * Pairs the started route with an optional tracking token.
 */
package com.brinorio.entregas.data.model

data class StartRouteResponse(
    val route: Route,
    val tracking_token: String?
)
