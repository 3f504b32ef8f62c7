/*
 * Shows the profile's truck, trip status, connection and last-sync rows inside a column. Each
 * value falls back to a placeholder when the profile or field is null. The connection chip follows
 * the passed State, so this content recomposes when that state changes.
 */
package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brinorio.entregas.data.model.ProfileResponse
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.StatusChip

@Composable
internal fun ColumnScope.ProfileTruckStatusContent(profile: ProfileResponse?, isOnline: State<Boolean>) {
    // Shows "plate (type name)", using a dash when the type is missing; with no current checkin it
    // shows "Sem checkin".
    val truckDisplay = profile?.current_checkin?.truck?.let { "${it.plate} (${it.truck_type?.name ?: "—"})" } ?: "Sem checkin"

    val status = profile?.status
    // Only em_rota and em_servico map to GO and retornando to WARN; null and any unknown status
    // get NEUTRAL.
    val statusKind = when (status) {
        "em_rota" -> ChipKind.GO
        "retornando" -> ChipKind.WARN
        "sem_checkin" -> ChipKind.NEUTRAL
        "em_servico" -> ChipKind.GO
        null -> ChipKind.NEUTRAL
        else -> ChipKind.NEUTRAL
    }

    // Reading value during composition subscribes this composable to isOnline changes.
    val online = isOnline.value

    // relativeAgo is only called when a last location time exists; otherwise a dash is shown.
    val lastSync = profile?.last_location_at?.let { relativeAgo(it) } ?: "\u2014"

    ProfileInfoRow("Caminhão", truckDisplay, true)
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("Status", color = Slate600, style = MaterialTheme.typography.bodyMedium)
        StatusChip(statusLabel(status), statusKind)
    }
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("Conexão", color = Slate600, style = MaterialTheme.typography.bodyMedium)
        StatusChip(if (online) "Online" else "Offline", if (online) ChipKind.OK else ChipKind.BAD)
    }
    ProfileInfoRow("Última sincronização", lastSync, true)
}
