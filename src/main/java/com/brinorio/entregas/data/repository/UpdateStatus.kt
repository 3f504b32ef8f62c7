/*
 * Models the result of an app version check as a closed set of cases, where three wrap the
 * AppVersionResponse they were judged from and Unknown carries no response.
 */
package com.brinorio.entregas.data.repository

import com.brinorio.entregas.data.model.AppVersionResponse

sealed class UpdateStatus {
    data class MandatoryUpdate(val response: AppVersionResponse) : UpdateStatus()
    data class OptionalUpdate(val response: AppVersionResponse)  : UpdateStatus()
    data class UpToDate(val response: AppVersionResponse)        : UpdateStatus()
    object Unknown                                               : UpdateStatus()
}
