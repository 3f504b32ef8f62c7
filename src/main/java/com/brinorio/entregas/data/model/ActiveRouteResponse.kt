/*
 * Wraps one nullable route, so a response can carry no route.
 */
package com.brinorio.entregas.data.model

data class ActiveRouteResponse(
    val route: Route?
)
