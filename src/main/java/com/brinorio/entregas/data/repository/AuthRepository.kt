/*
 * Keeps the driver's login session in a Preferences DataStore and exposes parts of it as flows
 * that re-emit after each edit. login sends the credentials and a literal app version to the API,
 * then stores the returned token, name and driver id along with the email. logout calls the API
 * and then clears the session, whether or not that call succeeded. clearSession wipes every key
 * except the email, device uuid and bound truck fields.
 */
package com.brinorio.entregas.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.model.LoginRequest
import com.brinorio.entregas.data.model.UserInfo
import com.brinorio.entregas.di.PrefsKeys
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class AuthRepository @Inject constructor(
    private val api: ApiService,
    private val dataStore: DataStore<Preferences>
) {
    /**
     * Emits true whenever any token value is stored; the token itself is not checked here.
     */
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { prefs ->
        prefs[PrefsKeys.AUTH_TOKEN] != null
    }

    val userName: Flow<String?> = dataStore.data.map { prefs ->
        prefs[PrefsKeys.USER_NAME]
    }

    val savedEmail: Flow<String?> = dataStore.data.map { prefs ->
        prefs[PrefsKeys.SAVED_EMAIL]
    }

    /**
     * Any exception from the API call or the DataStore write becomes a failure Result. Session
     * keys are written only after api.login returns.
     */
    suspend fun login(email: String, password: String): Result<UserInfo> = try {
        val response = api.login(
            LoginRequest(
                email = email,
                password = password,
                app_version = "3.10.1-conferencia-unica",
                app_version_code = 38
            )
        )

        // One edit applies all keys together, so observers never see a token without its user
        // name.
        dataStore.edit { prefs ->
            prefs[PrefsKeys.AUTH_TOKEN] = response.token
            prefs[PrefsKeys.USER_NAME] = response.user.name
            // The id is stored as a String, so readers must parse it back.
            prefs[PrefsKeys.DRIVER_ID] = response.user.driver_id.toString()
            prefs[PrefsKeys.SAVED_EMAIL] = email
            // Clear stored password after successful token login
            prefs.remove(PrefsKeys.SAVED_PASSWORD)
        }

        Result.success(response.user)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The returned Result reflects only the server call, while clearSession runs in finally after
     * either branch.
     */
    suspend fun logout(): Result<Unit> = try {
        api.logout()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    } finally {
        // The local session is cleared even if the server call fails; errors here are ignored.
        runCatching { clearSession() }
    }

    suspend fun clearSession() {
        dataStore.edit { prefs ->
            // Preserve fields we don't want to lose on logout.
            val savedEmail = prefs[PrefsKeys.SAVED_EMAIL]
            val deviceUuid = prefs[PrefsKeys.DEVICE_UUID]
            val boundTruckId = prefs[PrefsKeys.BOUND_TRUCK_ID]
            val boundTruckPlate = prefs[PrefsKeys.BOUND_TRUCK_PLATE]
            // The values read before clear() are put back afterwards, and keys that were absent
            // stay absent.
            prefs.clear()
            if (savedEmail != null) prefs[PrefsKeys.SAVED_EMAIL] = savedEmail
            if (deviceUuid != null) prefs[PrefsKeys.DEVICE_UUID] = deviceUuid
            if (boundTruckId != null) prefs[PrefsKeys.BOUND_TRUCK_ID] = boundTruckId
            if (boundTruckPlate != null) prefs[PrefsKeys.BOUND_TRUCK_PLATE] = boundTruckPlate
        }
    }
}
