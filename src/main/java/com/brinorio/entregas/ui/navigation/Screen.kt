/*
 * Each navigation destination is a singleton carrying its route pattern. Patterns with a braced
 * placeholder (conference, loading-session, delivery) also have createRoute, which fills in the
 * numeric id to give a concrete path.
 */
package com.brinorio.entregas.ui.navigation

sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Pending : Screen("pending")
    data object Checkin : Screen("checkin")
    data object Loads : Screen("loads")
    data object Conference : Screen("conference/{truckLoadId}") {
        /**
         * Fills the braced placeholder in the pattern above, so truckLoadId 42 gives
         * conference/42.
         */
        fun createRoute(truckLoadId: Int) = "conference/$truckLoadId"
    }
    data object LoadingSession : Screen("loading-session/{truckLoadId}") {
        fun createRoute(truckLoadId: Int) = "loading-session/$truckLoadId"
    }
    data object Route : Screen("route")
    data object Delivery : Screen("delivery/{stopId}") {
        fun createRoute(stopId: Int) = "delivery/$stopId"
    }
    data object DeviceSetup : Screen("device_setup")
    data object Profile : Screen("profile")
    data object SwapTruck : Screen("swap_truck")
    data object FinishDay : Screen("finish_day")
}
