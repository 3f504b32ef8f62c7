/*
 * Keeps one online/offline flag that starts from a synchronous check of the active network and is
 * then kept current by a callback registered when the instance is built. The callback listens for
 * any network with internet capability. Only a change from offline to online starts a background
 * sync. Losing one network clears the flag only if a fresh check of the active network also finds
 * no internet. Any lookup or registration failure is logged and counts as offline.
 */
package com.brinorio.entregas.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.brinorio.entregas.data.sync.EventSyncWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Tracks device network connectivity via [ConnectivityManager] callbacks.
 *
 * Exposes [isOnline] as a hot [StateFlow] for use in Compose UI and ViewModels.
 * When connectivity is restored, enqueues a one-off [EventSyncWorker].
 */
@Singleton
class ConnectivityMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    companion object {
        private const val TAG = "ConnectivityMonitor"
    }

    /**
     * Null when the service lookup does not yield a ConnectivityManager; every method then treats
     * the device as offline.
     */
    private val connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Must stay below connectivityManager: properties initialise in declaration order, so if moved
     * above it the initial check would see null and the flag would start false.
     */
    private val _isOnline = MutableStateFlow(checkCurrentConnectivity())

    /**
     * Hot [StateFlow] that emits `true` when the device has at least one
     * [NetworkCapabilities.NET_CAPABILITY_INTERNET] network.
     */
    val isOnline: StateFlow<Boolean> = _isOnline

    init {
        val cm = connectivityManager
        if (cm != null) {
            try {
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                cm.registerNetworkCallback(
                    request,
                    object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            // Read the old value before writing so that only an offline-to-online
                            // edge triggers sync; a second network appearing while already online,
                            // such as mobile data while on Wi-Fi, leaves wasOffline false and
                            // enqueues nothing.
                            val wasOffline = !_isOnline.value
                            _isOnline.value = true
                            if (wasOffline) {
                                Log.i(TAG, "Network restored — triggering oneoff sync")
                                triggerOneoffSync()
                            }
                        }

                        override fun onLost(network: Network) {
                            // onLost for one network doesn't mean we're offline;
                            // re-check the currently active network.
                            val stillOnline = checkCurrentConnectivity()
                            // E.g. losing Wi-Fi while mobile data is the active network keeps the
                            // flag true, because the fresh check still reports internet
                            // capability.
                            if (!stillOnline) {
                                _isOnline.value = false
                                Log.i(TAG, "Network lost")
                            }
                        }
                    },
                )
            } catch (e: Exception) {
                // If registration fails, the flag keeps its initial value and nothing updates it
                // afterwards.
                Log.w(TAG, "Failed to register network callback", e)
            }
        } else {
            Log.w(TAG, "ConnectivityManager unavailable — assuming offline")
        }
    }

    /**
     * Returns false for each missing piece (no manager, no active network, no capabilities) and
     * for any exception, so any doubt resolves to offline.
     */
    private fun checkCurrentConnectivity(): Boolean {
        val cm = connectivityManager ?: return false
        return try {
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            Log.w(TAG, "checkCurrentConnectivity failed", e)
            false
        }
    }

    /**
     * REPLACE on the fixed unique name means a restore that arrives while an earlier one-off sync
     * is still pending replaces that request instead of queueing a second run.
     */
    private fun triggerOneoffSync() {
        runCatching {
            val req = OneTimeWorkRequest.Builder(EventSyncWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                "event_sync_oneoff",
                ExistingWorkPolicy.REPLACE,
                req,
            )
        }.onFailure {
            // Failures are only logged; the flag is already true, so this edge gets no retry.
            Log.w(TAG, "Failed to trigger oneoff sync", it)
        }
    }
}
