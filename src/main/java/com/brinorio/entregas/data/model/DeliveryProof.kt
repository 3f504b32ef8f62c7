package com.brinorio.entregas.data.model

// Models para sistema de prova de entrega

data class DeliveryProof(
    val id: Int,
    val route_stop_id: Int,
    val photo_path: String
)
