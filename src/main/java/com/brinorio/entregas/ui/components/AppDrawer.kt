/*
 * Draws the app's side drawer and owns one piece of state, the logout confirmation flag, while
 * every other action is passed back to the caller through callbacks. AppDrawer builds the dark
 * header, the menu and the footer from its parameters, and uses DrawerMenuItem for each row and
 * PendingBadge for the pending count. The logout row does not call onLogoutConfirmed itself. It
 * only opens a dialog, and the callback runs only after the user confirms there.
 */
package com.brinorio.entregas.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.HazardBar
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.PaperLine
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * Menu lateral do app.
 *
 * Header: paleta escura (Ink + HazardBar amarela na base), avatar com
 * inicial, nome em uppercase em BarlowCondensed, placa do caminhão em
 * Amber500 uppercase se houver.
 * Corpo: "Meu Perfil", "Trocar Caminhão" (opcional, com badge de eventos
 * pendentes se houver), divisor, "Sair da Conta" em vermelho, que pede
 * confirmação antes de sair. Footer: versão.
 */
@Composable
fun AppDrawer(
    userName: String?,
    truckPlate: String?,
    pendingCount: Int,
    showSwapTruck: Boolean,
    onProfileClick: () -> Unit,
    onSwapTruckClick: () -> Unit,
    onLogoutConfirmed: () -> Unit,
) {
    // rememberSaveable keeps the open dialog across configuration changes such as rotation. The
    // logout row is the only place that sets it to true, and dismiss, cancel and confirm all reset
    // it to false.
    var showLogoutDialog by rememberSaveable { mutableStateOf(false) }

    // The sheet's content is a ColumnScope, which is what makes the weight(1f) on the menu column
    // below compile and fill the free height.
    ModalDrawerSheet(
        modifier = Modifier.fillMaxHeight(),
        drawerContainerColor = Color.White,
    ) {
        // Header escuro, com a listra amarela na base.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Ink)
                .statusBarsPadding(),
        ) {
        // The outer column paints Ink before applying statusBarsPadding, so the dark color also
        // fills the area behind the status bar while this inner column's content starts below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, end = 18.dp, top = 24.dp, bottom = 16.dp),
        ) {
            // A null or empty name falls back to "M", and otherwise the first character is
            // uppercased, so "ana" shows "A".
            val initial = userName?.firstOrNull()?.uppercaseChar()?.toString() ?: "M"
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Amber600),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initial,
                    color = Ink,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = BarlowCondensed,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(12.dp))
            // Only a null name falls back to "Motorista". Kotlin's uppercase() ignores the device
            // locale, so the result is the same on every phone.
            Text(
                text = (userName ?: "Motorista").uppercase(),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = BarlowCondensed,
                letterSpacing = 0.4.sp,
            )
            // Null and blank plates hide this line entirely. isNullOrBlank also smart-casts
            // truckPlate to non-null inside the block, which is why uppercase() needs no safe
            // call. For example, "abc1d23" becomes "CAMINHÃO ABC1D23".
            if (!truckPlate.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "CAMINHÃO ${truckPlate.uppercase()}",
                    color = Amber500,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = SplineSansMono,
                    letterSpacing = 1.5.sp,
                )
            }
        }
        // HazardBar na base do header, encostando na seção branca abaixo.
        HazardBar(height = 6.dp)
        }

        // weight(1f) gives the menu all the height the header and footer leave free, which pins
        // the divider and version text to the bottom of the sheet.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 8.dp),
        ) {
            DrawerMenuItem(
                icon = Icons.Filled.AccountCircle,
                label = "Meu Perfil",
                onClick = onProfileClick,
            )
            // The badge appears only when pendingCount > 0, so zero or a negative count leaves the
            // trailing slot null. A count of 3 adds a badge reading "3".
            if (showSwapTruck) {
                DrawerMenuItem(
                    icon = Icons.Filled.SwapHoriz,
                    label = "Trocar Caminhão",
                    onClick = onSwapTruckClick,
                    trailingContent = if (pendingCount > 0) {
                        { PendingBadge(pendingCount) }
                    } else null,
                )
            }
            // This divider is inset 18dp on each side, unlike the full-width footer divider.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
                color = PaperLine,
            )
            // Tapping only opens the confirmation dialog and never logs out directly.
            DrawerMenuItem(
                icon = Icons.Filled.Logout,
                label = "Sair da Conta",
                onClick = { showLogoutDialog = true },
                tint = Red600,
                labelColor = Red600,
            )
        }

        HorizontalDivider(color = PaperLine)
        // The version text is a fixed literal in this composable.
        Text(
            text = "FROTA EXEMPLO v3.10.1-conferencia-unica (38)",
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
            color = Slate500,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = SplineSansMono,
            letterSpacing = 0.5.sp,
        )
    }

    // The dialog is emitted next to the sheet rather than inside it. AlertDialog opens in its own
    // window, so it overlays the drawer either way.
    if (showLogoutDialog) {
        // Confirming closes the dialog before calling onLogoutConfirmed. Back or an outside tap
        // goes through onDismissRequest and only closes it.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    onLogoutConfirmed()
                }) { Text("Sair", color = Red600, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text("Cancelar", color = Ink)
                }
            },
            title = { Text("Sair da conta?", color = Ink, fontFamily = BarlowCondensed, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The body text depends on pendingCount. With 2 it reads "Você tem 2 evento(s)
                    // não sincronizado(s)…", and with 0 it shows the plain question.
                    if (pendingCount > 0) {
                        Text("Você tem $pendingCount evento(s) não sincronizado(s). Eles ficam salvos no celular e voltam a subir no próximo login.")
                    } else {
                        Text("Tem certeza que deseja sair?")
                    }
                    // This warning is added below whichever message was chosen above. The plate is
                    // shown exactly as passed in, not uppercased as in the header.
                    if (!truckPlate.isNullOrBlank()) {
                        Text(
                            text = "⚠ Sessão de caminhão $truckPlate ainda aberta. Recomendamos finalizar antes de sair.",
                            color = Red600,
                            fontSize = 12.sp,
                        )
                    }
                }
            },
            containerColor = Color.White,
        )
    }
}

/**
 * Shared row for every drawer entry. tint and labelColor default to Ink, and only the logout row
 * overrides them with Red600.
 */
@Composable
private fun DrawerMenuItem(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    tint: Color = Ink,
    labelColor: Color = Ink,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // clickable comes before padding, so the touch target and ripple cover the padded area across
    // the full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label text beside it already names the
        // action.
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Spacer(Modifier.width(16.dp))
        // weight(1f) makes the label fill the space between the icon and the trailing content,
        // pushing any badge to the right edge.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = labelColor,
            fontSize = 17.sp,
            fontFamily = BarlowCondensed,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.3.sp,
        )
        // When trailingContent is null, nothing is drawn after the label.
        trailingContent?.invoke()
    }
}

/** Red count badge beside "Trocar Caminhão": the events still waiting to reach the server. */
@Composable
private fun PendingBadge(count: Int) {
    // The background is drawn with CircleShape before the padding, so the colored shape covers the
    // padded area and stretches into a pill as the number gets wider.
    Box(
        modifier = Modifier.background(Red600, CircleShape).padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The count is shown unchanged with no upper cap, so 120 appears as "120".
        Text("$count", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
