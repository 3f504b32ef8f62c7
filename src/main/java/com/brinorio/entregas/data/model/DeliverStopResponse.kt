package com.brinorio.entregas.data.model

// Model para resposta da entrega

data class DeliverStopResponse(
    val message: String,
    val auto_returning: Boolean?
)
