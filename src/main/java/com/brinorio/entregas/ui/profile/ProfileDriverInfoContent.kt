package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brinorio.entregas.data.model.ProfileResponse
import kotlin.Function3
import kotlin.Unit

/**
 * Card body with driver phone, email and distribution center; a null profile or a null field shows
 * an em dash instead.
 */
internal class ProfileDriverInfoContent(private val profile: ProfileResponse?) :
    Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(profileInfoCard: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C165@6650L170,170@6837L129,174@6983L158:ProfileScreen.kt#c1clvm")
        // Same skip rule as other card bodies: nothing is redrawn unless the caller reports a
        // change or skipping is disallowed.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(144419341, changed, -1, "com.brinorio.entregas.ui.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:165)")
            }
            // Only the phone row passes true as the third argument; email and center pass false.
            ProfileInfoRow(
                "Telefone",
                profile?.driver?.phone ?: "\u2014",
                true,
                composer,
                390,
                0,
            )

            val text = profile?.driver?.email ?: "\u2014"

            ProfileInfoRow("Email", text, false, composer, 6, 4)

            val ccName = profile?.distribution_center?.name ?: "\u2014"

            ProfileInfoRow("Centro de Distribuição", ccName, false, composer, 6, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
