/*
 * Builds the end-of-day form from one FinishDayUiState collected from the view model: a summary
 * card, final KM, a fuel card, end-of-day truck photos, notes, an error banner and a submit
 * button. The screen keeps no local state. Each field change goes straight to the view model, and
 * the next emitted state redraws the form. Submitting passes onFinish to viewModel.submit rather
 * than calling it here, and onBack is reached only through the top bar.
 */
package com.brinorio.entregas.ui.finishday

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.SplineSansMono

@Composable
fun FinishDayScreen(
    onFinish: () -> Unit,
    onBack: () -> Unit,
    viewModel: FinishDayViewModel = hiltViewModel(),
) {
    // The State object is kept alongside the delegated value so that FinishDayFuelCardContent and
    // FinishDayButtonContent receive the State itself. The fuel card reads state.value inside its
    // own body.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    // Keyed on viewModel, so these handler objects are created once per view model rather than on
    // every recomposition. KmField and NotesSection get the same instance each time.
    val onKmEndChange = remember(viewModel) { OnKmEndChangeReference(viewModel) }
    val onNotesChange = remember(viewModel) { OnNotesChangeReference(viewModel) }

    Scaffold(
        topBar = { CommandTopBar(title = "Finalizar dia", navIcon = Icons.AutoMirrored.Filled.ArrowBack, onNavClick = onBack) },
        containerColor = Slate50,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SectionHeader(Icons.Default.Summarize, "Resumo do dia")
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Ink)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Copied to a local val because a property read through the state delegate
                    // cannot be smart-cast. The local lets the else branch use summary as
                    // non-null.
                    val summary = state.summary
                    // Loading is checked first, so the spinner replaces the lines even if a
                    // summary is already present. A null summary after loading shows the
                    // unavailable message instead.
                    when {
                        state.isLoadingSummary -> CircularProgressIndicator(color = Amber600)
                        summary == null -> Text("Resumo indisponível.", color = Slate500, fontFamily = Barlow)
                        else -> {
                            // km_start is nullable and shows a dash when absent; the four counts
                            // are printed as they come.
                            SummaryLine("KM inicial", summary.km_start?.toString() ?: "—")
                            SummaryLine("Entregas concluídas", summary.deliveries_completed.toString())
                            SummaryLine("Entregas com problema", summary.deliveries_with_problems.toString())
                            SummaryLine("Rotas", summary.routes_count.toString())
                            SummaryLine("Fotos", summary.photos_count.toString())
                        }
                    }
                }
            }

            SectionHeader(Icons.Default.Speed, "KM final")
            KmField("KM final", state.kmEnd, onKmEndChange)

            FuelSection { FinishDayFuelCardContent(viewModel, stateDelegate) }

            // TruckPhotos receives only whether each photo file is set, plus the literal tag
            // "end". The captured files are stored through the two view model setters.
            TruckPhotos(state.photoFrontEndFile != null, state.photoRearEndFile != null, "end", viewModel::setPhotoFrontEnd, viewModel::setPhotoRearEnd)

            NotesSection(state.notesEnd, onNotesChange)

            // The banner appears only while errorMessage is non-null, directly above the submit
            // button.
            state.errorMessage?.let { ErrorBanner(it) }
            // Disabled while sending, so a second tap cannot send a second finish-day.
            Button(
                onClick = { viewModel.submit(onFinish) },
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Ink, contentColor = Color.White),
            ) {
                FinishDayButtonContent(stateDelegate)
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * The label takes weight 1f, filling whatever width the value leaves and pushing the value to the
 * right edge. A long label wraps instead of squeezing the value.
 */
@Composable
private fun SummaryLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = Slate500, fontSize = 14.sp, fontFamily = Barlow, modifier = Modifier.weight(1f))
        Text(value, color = Color.White, fontSize = 15.sp, fontFamily = SplineSansMono, fontWeight = FontWeight.SemiBold)
    }
}
