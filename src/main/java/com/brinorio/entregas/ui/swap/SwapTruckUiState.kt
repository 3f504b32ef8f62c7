package com.brinorio.entregas.ui.swap

import android.net.Uri

import java.io.File

/**
 * Estado de UI da troca de caminhão.
 */
data class SwapTruckUiState(
    val currentTruckPlate: String? = null,
    val kmEnd: String = "",
    val dieselLevelEnd: Float = 50f,
    val wasRefueled: Boolean = false,
    val refuelLiters: String = "",
    val photoFrontFile: File? = null,
    val photoFrontUri: Uri? = null,
    val photoRearFile: File? = null,
    val photoRearUri: Uri? = null,
    val notesEnd: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val checkoutSuccess: Boolean = false
)
