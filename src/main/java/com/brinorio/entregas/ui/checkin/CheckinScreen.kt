/*
 * Check-in screen driven by CheckinViewModel's state. It shows one view, picked in priority order:
 * a spinner while loading, a bare error with retry when nothing was loaded, today's check-in
 * summary with a continue button, a form to close an unfinished previous day, or the new check-in
 * form. Continuing or a successful check-in calls onReady. The form's fields, photos and submit
 * all report to the view model and redraw from the state it emits.
 */
package com.brinorio.entregas.ui.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.HazardBar
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.Slate800
import com.brinorio.entregas.ui.theme.WarnAmber

@Composable
fun CheckinScreen(
    onReady: () -> Unit,
    onFinishDay: () -> Unit,
    onLogout: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    viewModel: CheckinViewModel = hiltViewModel(),
) {
    // The State object itself is kept so that helper composables such as CommandTopBarActions,
    // CheckinFuelCardContent and HelpersColumnContent can read it themselves.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate

    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Checkin",
                subtitle = "Início da jornada",
                navIcon = if (onMenuClick != null) Icons.Default.Menu else null,
                onNavClick = onMenuClick,
                actions = { CommandTopBarActions(stateDelegate, viewModel, onFinishDay, onMenuClick, onLogout) },
            )
        },
        containerColor = Slate50,
    ) { padding ->
        val todayCheckin = state.todayCheckin
        // Copied to locals so the null checks in the when below smart-cast them; the delegated
        // state cannot be smart-cast.
        val pendingCheckin = state.pendingCheckin
        // Branch order matters: an existing check-in for today wins over a pending previous day,
        // and the new-check-in form shows only when neither exists.
        when {
            state.isLoading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Amber600)
            }
            // Nothing loaded: only the error and a retry.
            state.trucks.isEmpty() && todayCheckin == null && state.errorMessage != null ->
                Column(
                    Modifier.fillMaxSize().padding(padding).padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The branch condition already ensures errorMessage is non-null here.
                    ErrorBanner(state.errorMessage!!)
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = viewModel::loadCheckinStatus, colors = ButtonDefaults.buttonColors(containerColor = Ink)) {
                        Text("Tentar novamente")
                    }
                }
            todayCheckin != null -> Column(
                Modifier.fillMaxSize().padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Ink)) {
                    HazardBar(height = 6.dp)
                    CheckinCardContent(todayCheckin)
                }
                // Today's check-in is already done, so this only moves on; there is no submission
                // to wait for.
                SubmitButton("CONTINUAR", loading = false, onClick = onReady)
            }
            pendingCheckin != null -> Column(
                Modifier.fillMaxSize().padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SectionHeader(Icons.Default.History, "Checkin do dia anterior em aberto")
                // Shows the open check-in's date and starting km so the driver can enter a
                // matching final km.
                Text(
                    "O checkin de ${pendingCheckin.date} (KM inicial ${pendingCheckin.km_start}) não foi encerrado. " +
                        "Informe o KM final para encerrá-lo.",
                    color = Slate600, fontSize = 14.sp, fontFamily = Barlow,
                )
                KmField("KM final do dia anterior", state.pendingKmEnd, viewModel::onPendingKmEndChange)
                state.errorMessage?.let { ErrorBanner(it) }
                // Passes an empty callback. What appears next depends on the state the view model
                // emits afterwards.
                SubmitButton("ENCERRAR DIA ANTERIOR", loading = state.isSubmitting) { viewModel.closePendingDay {} }
            }
            else -> Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SectionHeader(Icons.Default.LocalShipping, "Caminhão")
                val boundPlate = state.boundTruckPlate
                // The device is treated as bound only when both id and plate are present.
                // Otherwise the full truck list is offered.
                if (state.boundTruckId != null && boundPlate != null) {
                    // A paired device is locked to its truck.
                    Text("Caminhão do aparelho: $boundPlate", color = Slate800, fontSize = 16.sp, fontFamily = Barlow, fontWeight = FontWeight.SemiBold)
                } else {
                    // Both the row and its radio button select the truck, so a tap anywhere on the
                    // line counts.
                    state.trucks.forEach { truck ->
                        Row(
                            Modifier.fillMaxWidth().clickable { viewModel.onTruckSelected(truck.id) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = state.selectedTruckId == truck.id,
                                onClick = { viewModel.onTruckSelected(truck.id) },
                                colors = RadioButtonDefaults.colors(selectedColor = Amber600),
                            )
                            // Joins the non-null parts, e.g. code "12" and plate "XYZ" give "12 —
                            // XYZ", and a null code leaves only the plate.
                            Text(listOfNotNull(truck.code, truck.plate).joinToString(" — "), color = Slate800, fontFamily = Barlow)
                        }
                    }
                }

                SectionHeader(Icons.Default.Speed, "KM inicial")
                KmField("KM inicial", state.kmStart, viewModel::onKmStartChange)
                // The warning is shown in amber and does not disable submission.
                state.warning?.let { Text(it, color = WarnAmber, fontSize = 13.sp, fontFamily = Barlow) }

                FuelSection { CheckinFuelCardContent(viewModel, stateDelegate) }

                // A photo counts as taken once its file is set in state. "start" names the files
                // front_start and rear_start.
                TruckPhotos(state.photoFrontStartFile != null, state.photoRearStartFile != null, "start", viewModel::setPhotoFrontStart, viewModel::setPhotoRearStart)

                // The helpers section is left out entirely when the list is empty.
                if (state.helpers.isNotEmpty()) {
                    SectionHeader(Icons.Default.Group, "Ajudantes")
                    HelpersColumnContent(stateDelegate, viewModel)
                }

                NotesSection(state.notes, notesChangeHandler(viewModel))

                state.errorMessage?.let { ErrorBanner(it) }
                // onReady goes to the view model, which decides when to call it.
                SubmitButton("FAZER CHECKIN", loading = state.isSubmitting) { viewModel.submitCheckin(onReady) }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * The number keyboard is only a hint: the value stays a String, and nothing here filters it.
 */
@Composable
internal fun KmField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The amber action button of the forms, with a spinner in place of the label while it works. */
@Composable
internal fun SubmitButton(label: String, loading: Boolean, onClick: () -> Unit) {
    // Disabled while loading, so repeated taps cannot submit twice.
    Button(
        onClick = onClick,
        enabled = !loading,
        modifier = Modifier.fillMaxWidth().height(54.dp).background(Color.Transparent),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Amber600, contentColor = Ink),
    ) {
        // The spinner replaces the label at 22 dp, so the button keeps its 54 dp height.
        if (loading) CircularProgressIndicator(color = Ink, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
        else Text(label, fontWeight = FontWeight.Bold, fontSize = 16.sp)
    }
}
