package com.brinorio.entregas.data.model

// Model para ajudante

data class Helper(
    val id: Int,
    val name: String,
    val is_active: Boolean
)
