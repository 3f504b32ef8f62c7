package com.brinorio.entregas.data.model

// Model para resposta do fim de dia

data class DaySummaryResponse(
    val km_start: Int?,
    val deliveries_completed: Int,
    val deliveries_with_problems: Int,
    val routes_count: Int,
    val photos_count: Int,
    val started_at: String?
)
