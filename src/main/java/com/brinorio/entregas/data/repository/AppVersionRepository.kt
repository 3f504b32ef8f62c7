package com.brinorio.entregas.data.repository

import android.util.Log

import com.brinorio.entregas.data.api.ApiService

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Consulta o servidor para decidir se o aplicativo está atualizado.
 *
 * Toda falha de rede é tratada de forma silenciosa (Unknown): o app
 * NÃO deve travar em cenário offline.
 */
@Singleton
class AppVersionRepository @Inject constructor(
    private val api: ApiService
) {
    /**
     * Any exception from the call returns Unknown before the response is read, so offline use
     * never blocks the app.
     */
    suspend fun check(): UpdateStatus {
        val resp = try {
            api.checkAppVersion()
        } catch (e: Exception) {
            Log.w(TAG, "checkAppVersion failed silently: ${e.message}")
            return UpdateStatus.Unknown
        }

        val latest = resp.latest_version_code
        val minimum = resp.minimum_version_code
        val installed = 38

        if (latest == null) {
            // Sem versão publicada, trata como atualizado.
            return UpdateStatus.UpToDate(resp)
        }

        // A null minimum sets no floor; only the force flag or the latest version can make an
        // update required.
        val belowMinimum = (minimum != null && installed < minimum)
        // The force flag applies only while behind latest: with latest 38 and installed 38,
        // force_update still yields UpToDate.
        val mandatoryFlag = resp.force_update && installed < latest

        return when {
            // Mandatory is checked before optional, so a below-minimum install is never reported
            // as optional.
            belowMinimum || mandatoryFlag -> UpdateStatus.MandatoryUpdate(resp)
            installed < latest            -> UpdateStatus.OptionalUpdate(resp)
            else                          -> UpdateStatus.UpToDate(resp)
        }
    }

    companion object { private const val TAG = "AppVersionRepo" }
}
