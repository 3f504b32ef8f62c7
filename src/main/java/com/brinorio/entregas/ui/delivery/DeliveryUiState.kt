/*
 * Holds an immutable snapshot of a delivery stop's screen state, with defaults that give an empty,
 * idle starting value.
 */
package com.brinorio.entregas.ui.delivery

import android.net.Uri
import java.io.File

/**
 * Every field is a val, so any change means building a new instance, for example through the
 * generated copy function.
 */
data class DeliveryUiState(
    val stopId: Int = 0,
    val alreadyArrived: Boolean = false,
    val photoFiles: List<File> = emptyList(),
    val photoUris: List<Uri> = emptyList(),
    val notes: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val autoReturning: Boolean = false,
    val distanceMeters: Int? = null,
    val warning: String? = null,
    val notDeliveredReason: String = ""
)
