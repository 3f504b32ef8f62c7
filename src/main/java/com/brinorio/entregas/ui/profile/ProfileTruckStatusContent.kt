package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.data.model.ProfileResponse
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.StatusChip
import kotlin.Function3
import kotlin.Unit

/**
 * Card body for truck, trip status, connection and last sync; isOnline is passed as State so its
 * value is read here.
 */
internal class ProfileTruckStatusContent(
    private val profile: ProfileResponse?,
    private val isOnline: State<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(profileInfoCard: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C182@7293L288,190@7640L905,211@8605L637,226@9259L210:ProfileScreen.kt#c1clvm"
        )
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1248230454, changed, -1, "com.brinorio.entregas.ui.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:182)")
            }
            // Example: plate ABC1234 with a type named Toco gives "ABC1234 (Toco)"; a missing type
            // name gives "ABC1234 (—)"; no profile, checkin or truck gives "Sem checkin".
            val truckDisplay = profile?.current_checkin?.truck?.let { "${it.plate} (${(it.truck_type)?.name ?: "—"})" } ?: "Sem checkin"

            val status = profile?.status
            // em_rota and em_servico both map to GO; null and any unlisted status map to NEUTRAL,
            // so new values render neutral instead of failing.
            val statusKind = when (status) {
                "em_rota" -> ChipKind.GO
                "retornando" -> ChipKind.WARN
                "sem_checkin" -> ChipKind.NEUTRAL
                "em_servico" -> ChipKind.GO
                null -> ChipKind.NEUTRAL
                else -> ChipKind.NEUTRAL
            }

            // Reading value during composition subscribes this content, so a change in
            // connectivity recomposes it.
            val online = isOnline.value

            // relativeAgo runs only when last_location_at is non-null; otherwise the row shows an
            // em dash.
            val lastSync = profile?.last_location_at?.let { relativeAgo(it) } ?: "\u2014"

            ProfileInfoRow("Caminhão", truckDisplay, true, composer, 390, 0)
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically,
            ) {
                Text(
                    "Status",
                    null,
                    Slate600,
                    0.sp,
                    null,
                    null,
                    null,
                    0.sp,
                    null,
                    null,
                    0.sp,
                    0,
                    false,
                    0,
                    0,
                    null,
                    MaterialTheme.getTypography(composer, 0).bodyMedium,
                    composer,
                    6,
                    0,
                    65530,
                )
                // The raw status, possibly null, goes to statusLabel, while the chip color comes
                // from statusKind.
                StatusChip(statusLabel(status), statusKind, null, composer, 0, 4)
            }
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically,
            ) {
                Text(
                    "Conexão",
                    null,
                    Slate600,
                    0.sp,
                    null,
                    null,
                    null,
                    0.sp,
                    null,
                    null,
                    0.sp,
                    0,
                    false,
                    0,
                    0,
                    null,
                    MaterialTheme.getTypography(composer, 0).bodyMedium,
                    composer,
                    6,
                    0,
                    65530,
                )
                // Online always pairs with OK and Offline with BAD.
                StatusChip(
                    if (online) "Online" else "Offline",
                    if (online) ChipKind.OK else ChipKind.BAD,
                    null,
                    composer,
                    0,
                    4,
                )
            }
            ProfileInfoRow("Última sincronização", lastSync, true, composer, 390, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
