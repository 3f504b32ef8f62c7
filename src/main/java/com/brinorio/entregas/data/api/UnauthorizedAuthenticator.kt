package com.brinorio.entregas.data.api

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.brinorio.entregas.di.PrefsKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Lida com 401: apaga a sessão do DataStore e NÃO tenta renovar.
 *
 * Retornamos `null` (não a request original), então a mesma request 401 nunca é
 * reenviada em loop e o erro chega ao chamador.
 */
class UnauthorizedAuthenticator(
    private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // The clear runs on scope rather than blocking OkHttp's thread, so the 401 can reach the
        // caller before the token, name and driver id are removed.
        scope.launch {
            dataStore.edit { prefs ->
                prefs.remove(PrefsKeys.AUTH_TOKEN)
                prefs.remove(PrefsKeys.USER_NAME)
                prefs.remove(PrefsKeys.DRIVER_ID)
            }
        }
        return null
    }
}
