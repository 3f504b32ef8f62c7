package com.brinorio.entregas.data.model

/**
 * The plain answer of the actions that return no object, only a text for the driver.
 */
data class MessageResponse(
    val message: String
)
