/*
 * Holds one immutable snapshot of the check-in screen: loaded records, truck and helper choices,
 * the start-of-day form entries, photos, and loading, submitting, error and warning flags.
 */
package com.brinorio.entregas.ui.checkin

import android.net.Uri
import com.brinorio.entregas.data.model.Checkin
import com.brinorio.entregas.data.model.Helper
import com.brinorio.entregas.data.model.Truck
import java.io.File

/**
 * A fresh instance starts loading, with diesel at 50 and nothing selected. Kilometre and litre
 * entries stay as text, and each photo is kept both as a File and as a Uri.
 */
data class CheckinUiState(
    val isLoading: Boolean = true,
    val todayCheckin: Checkin? = null,
    val pendingCheckin: Checkin? = null,
    val trucks: List<Truck> = emptyList(),
    val helpers: List<Helper> = emptyList(),
    val previousHelperIds: List<Int> = emptyList(),
    val selectedTruckId: Int? = null,
    val boundTruckId: Int? = null,
    val boundTruckPlate: String? = null,
    val kmStart: String = "",
    val dieselLevel: Float = 50f,
    val wasRefueledStart: Boolean = false,
    val refuelLitersStart: String = "",
    val photoFrontStartFile: File? = null,
    val photoFrontStartUri: Uri? = null,
    val photoRearStartFile: File? = null,
    val photoRearStartUri: Uri? = null,
    val notes: String = "",
    val selectedHelperIds: Set<Int> = emptySet(),
    val pendingKmEnd: String = "",
    val errorMessage: String? = null,
    val isSubmitting: Boolean = false,
    val lastKmEnd: Int? = null,
    val warning: String? = null
)
