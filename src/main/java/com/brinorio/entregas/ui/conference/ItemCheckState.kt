package com.brinorio.entregas.ui.conference

/** Per-item check state within conference */
data class ItemCheckState(
    val orderItemId: Int,
    val expectedQty: Double,
    val status: String = "pending",
    val actualQty: Double? = null,
    val notes: String? = null
)
