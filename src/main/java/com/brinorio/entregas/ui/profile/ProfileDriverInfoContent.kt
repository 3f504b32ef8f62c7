package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brinorio.entregas.data.model.ProfileResponse

/**
 * Card body with driver phone, email and distribution center; a null profile or a null field shows
 * an em dash instead.
 */
@Composable
internal fun ColumnScope.ProfileDriverInfoContent(profile: ProfileResponse?) {
    // Only the phone row is monospaced; email and center are not.
    ProfileInfoRow("Telefone", profile?.driver?.phone ?: "\u2014", true)
    ProfileInfoRow("Email", profile?.driver?.email ?: "\u2014", false)
    ProfileInfoRow("Centro de Distribuição", profile?.distribution_center?.name ?: "\u2014", false)
}
