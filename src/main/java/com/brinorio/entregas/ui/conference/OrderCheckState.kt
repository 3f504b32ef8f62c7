package com.brinorio.entregas.ui.conference

/** Per-order check state within conference */
data class OrderCheckState(
    val orderId: Int,
    val status: String = "pending",
    val itemStates: Map<Int, ItemCheckState> = emptyMap()
)
