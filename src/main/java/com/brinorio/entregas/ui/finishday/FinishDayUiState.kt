package com.brinorio.entregas.ui.finishday

import android.net.Uri

import com.brinorio.entregas.data.model.DaySummaryResponse

import java.io.File

/**
 * kmEnd and refuelLiters hold the raw text input; isLoadingSummary starts true while summary is
 * still null.
 */
data class FinishDayUiState(
    val kmEnd: String = "",
    val dieselLevelEnd: Float = 50f,
    val wasRefueled: Boolean = false,
    val refuelLiters: String = "",
    val photoFrontEndFile: File? = null,
    val photoFrontEndUri: Uri? = null,
    val photoRearEndFile: File? = null,
    val photoRearEndUri: Uri? = null,
    val notesEnd: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val summary: DaySummaryResponse? = null,
    val isLoadingSummary: Boolean = true,
)
