/*
 * Renders the truck-swap form: the current plate, final KM, the diesel card, end-of-use photos,
 * notes and a submit button, all reading one SwapTruckUiState collected from the view model's
 * state flow. Each edit goes straight to a view model handler. The button only calls submit; while
 * state.isDone a dialog sits over the form, and both its confirm and dismiss call
 * confirmGoToCheckin with onSwapSuccess. The same State object is handed to
 * SwapTruckFuelCardContent and SwapTruckButtonContent, so those lambdas read state.value
 * themselves when they run.
 */
package com.brinorio.entregas.ui.swap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.checkin.FuelSection
import com.brinorio.entregas.ui.checkin.KmField
import com.brinorio.entregas.ui.checkin.NotesSection
import com.brinorio.entregas.ui.checkin.SectionHeader
import com.brinorio.entregas.ui.checkin.TruckPhotos
import com.brinorio.entregas.ui.components.ConfirmActionDialog
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate800

@Composable
fun SwapTruckScreen(
    onSwapSuccess: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: SwapTruckViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its value because SwapTruckFuelCardContent and
    // SwapTruckButtonContent take a State and read .value inside their own lambdas, so the read
    // happens where each lambda is invoked.
    val stateDelegate = viewModel.state.collectAsState()
    // Delegated read for the rest of the screen: every use of state below goes through
    // stateDelegate.value.
    val state by stateDelegate
    // Keyed on viewModel, so the same NotesChangeHandler comes back on each recomposition and a
    // new one is built only when a different view model instance is passed in.
    val onNotesChange = remember(viewModel) { NotesChangeHandler(viewModel) }

    // Confirm and dismiss both call confirmGoToCheckin, so the dialog cannot be closed without
    // that call. A null plate shows as an empty string in the message.
    if (state.isDone) {
        // The check-in is closed on the server; going on leads to a new check-in with the next truck.
        ConfirmActionDialog(
            title = "Caminhão liberado",
            message = "O checkin do caminhão ${state.currentTruckPlate ?: ""} foi encerrado. Faça o checkin do próximo caminhão.",
            confirmLabel = "Ir para o checkin",
            onConfirm = { viewModel.confirmGoToCheckin(onSwapSuccess) },
            onDismiss = { viewModel.confirmGoToCheckin(onSwapSuccess) },
        )
    }

    Scaffold(
        topBar = { CommandTopBar(title = "Trocar caminhão", navIcon = Icons.AutoMirrored.Filled.ArrowBack, onNavClick = onBackClick) },
        containerColor = Slate50,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SectionHeader(Icons.Default.LocalShipping, "Caminhão atual")
            // A null plate shows "—" instead of an empty line.
            Text(state.currentTruckPlate ?: "—", color = Slate800, fontSize = 18.sp, fontFamily = Barlow, fontWeight = FontWeight.Bold)

            SectionHeader(Icons.Default.Speed, "KM final")
            KmField("KM final", state.kmEnd, viewModel::onKmEndChange)

            // The lambda from SwapTruckFuelCardContent is rebuilt on each recomposition of this
            // screen and runs inside FuelSection's ColumnScope.
            FuelSection(SwapTruckFuelCardContent(viewModel, stateDelegate))

            // Only whether each photo file is set reaches TruckPhotos, as two Booleans; the "end"
            // string is passed through to it unchanged.
            TruckPhotos(state.photoFrontFile != null, state.photoRearFile != null, "end", viewModel::setPhotoFront, viewModel::setPhotoRear)

            NotesSection(state.notesEnd, onNotesChange)

            // The banner exists only while error is non-null.
            state.error?.let { ErrorBanner(it) }
            // The lambda passed to submit does nothing, so onSwapSuccess is reached only through
            // the dialog shown while state.isDone. The button stays disabled while state.isLoading
            // is true.
            Button(
                onClick = { viewModel.submit {} },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Red600, contentColor = Color.White),
            ) {
                // The returned lambda is run with the Button's content scope as its receiver,
                // which is why it is invoked with this rather than placed as a call.
                SwapTruckButtonContent(stateDelegate).invoke(this)
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
