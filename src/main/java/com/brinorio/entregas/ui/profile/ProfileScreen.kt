/*
 * Shows the signed-in driver's profile from ProfileViewModel, with a refresh action in the top bar
 * and a logout button at the bottom. A full-screen spinner appears only while loading with no
 * profile held yet; later loads keep the previous profile on screen. The helpers below build the
 * card layout and turn server status codes and ISO timestamps into short Portuguese text for the
 * cards.
 */
package com.brinorio.entregas.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.Slate800
import com.brinorio.entregas.ui.theme.SplineSansMono
import java.time.Duration
import java.time.Instant

/**
 * onLogout is only forwarded to the button; this screen does not clear any session itself.
 */
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The State object is passed down without being read here, so only the content that reads it
    // is redrawn when connectivity changes.
    val isOnline = viewModel.connectivityMonitor.isOnline.collectAsState()
    val profile = state.profile

    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Meu perfil",
                navIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavClick = onBack,
                actions = { ProfileTopBarRefreshButton(viewModel) },
            )
        },
        containerColor = Slate50,
    ) { padding ->
        if (state.isLoading && profile == null) {
            // The spinner fills the whole content area because there is no profile to show behind
            // it.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Amber600) }
            // Leaves the Scaffold content early so that the profile column is not drawn while it
            // would be empty.
            return@Scaffold
        }
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The last loaded profile stays on screen under the error.
            state.error?.let { ErrorBanner(it) }
            // Falls back to "Motorista" when either the profile or its driver is null, so the
            // header is never blank.
            Text(profile?.driver?.name ?: "Motorista", color = Slate800, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = BarlowCondensed)
            // Both cards receive a possibly null profile, so each content function has to handle
            // null itself.
            ProfileInfoCard("Dados do motorista") { ProfileDriverInfoContent(profile) }
            ProfileInfoCard("Caminhão e rota") { ProfileTruckStatusContent(profile, isOnline) }
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Red600, contentColor = Color.White),
            ) {
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("SAIR DA CONTA", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** A white card with a small title over its rows. */
@Composable
internal fun ProfileInfoCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // White card at full width, so every card on the screen lines up regardless of its content.
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White), modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The title is upper-cased at draw time, so callers pass it in normal case, for
            // example "Dados do motorista".
            Text(title.uppercase(), color = Slate500, fontSize = 11.sp, fontFamily = SplineSansMono, letterSpacing = 1.sp)
            content()
        }
    }
}

/** A label and its value on one line; mono sets the value in the fixed-width face. */
@Composable
internal fun ProfileInfoRow(label: String, value: String, mono: Boolean = false) {
    // SpaceBetween puts the label at the left edge and the value at the right edge of the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Slate500, fontSize = 14.sp, fontFamily = Barlow)
        // Only the value's font changes with mono; the label always uses Barlow.
        Text(value, color = Slate800, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = if (mono) SplineSansMono else Barlow)
    }
}

/** The driver's status as the server names it, in words. */
internal fun statusLabel(status: String?): String = when (status) {
    "em_rota" -> "Em rota"
    "retornando" -> "Retornando ao CD"
    "sem_checkin" -> "Sem checkin"
    "em_servico" -> "Em serviço"
    // A missing status shows as a dash, and any code not listed is shown exactly as the server
    // sent it.
    null -> "—"
    else -> status
}

/** "agora", "há 5 min", "há 2 h" or "há 3 dias" from an ISO-8601 instant; unparsable text is shown as it is. */
internal fun relativeAgo(iso: String, now: Instant = Instant.now()): String {
    // If parsing fails, the input is returned unchanged; for example, "ontem" is displayed as
    // "ontem".
    val then = runCatching { Instant.parse(iso) }.getOrNull() ?: return iso
    // toMinutes truncates toward zero, so 59 seconds counts as 0 and a time in the future gives a
    // negative value; both show as "agora".
    val minutes = Duration.between(then, now).toMinutes()
    return when {
        minutes < 1 -> "agora"
        minutes < 60 -> "há $minutes min"
        // Integer division rounds down: 150 minutes gives "há 2 h", and 3000 minutes gives 3000 /
        // 1440 = 2, shown as "há 2 dias".
        minutes < 24 * 60 -> "há ${minutes / 60} h"
        else -> "há ${minutes / (24 * 60)} dias"
    }
}
