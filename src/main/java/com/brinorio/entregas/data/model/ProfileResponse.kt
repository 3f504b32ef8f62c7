/*
 * Gathers a driver, an optional center, check-in and active route, plus status and time strings.
 */
package com.brinorio.entregas.data.model

/**
 * Only driver and status are non-null; the other five fields may be absent.
 */
data class ProfileResponse(
    val driver: ProfileDriver,
    val distribution_center: ProfileDistributionCenter?,
    val current_checkin: Checkin?,
    val active_route: ProfileActiveRoute?,
    val status: String,
    val last_location_at: String?,
    val server_time: String?
)
