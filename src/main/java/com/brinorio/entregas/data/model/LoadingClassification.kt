package com.brinorio.entregas.data.model

// Data classes para separacao

data class LoadingClassification(
    val value: String,
    val label: String,
    val requires_carregadeira: Boolean,
    val requires_empilhadeira: Boolean
)
