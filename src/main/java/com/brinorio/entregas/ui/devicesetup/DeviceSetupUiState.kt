/*
 * Snapshot of the pairing screen: typed code, request progress, error message and bound truck
 * plate.
 */
package com.brinorio.entregas.ui.devicesetup

data class DeviceSetupUiState(
    val code: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val boundTruckPlate: String? = null
)
