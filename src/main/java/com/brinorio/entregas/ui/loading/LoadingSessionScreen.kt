/*
 * Runs a truck load's loading session. It loads the session for truckLoadId and shows the load's
 * classification and required machines. It then either offers to start a session or lists the
 * session's operators with remove, add, finish and cancel actions. Server data and busy flags come
 * from the view model's state; only dialog visibility, the cancel reason and the add-operator
 * choice live in the composition. Navigation after finishing or cancelling is driven by flags in
 * that state, not by the button handlers.
 */
package com.brinorio.entregas.ui.loading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.data.model.LoadingOperator
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.checkin.SectionHeader
import com.brinorio.entregas.ui.checkin.SubmitButton
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.Slate800

/** The label of an operator's function code, e.g. "operador_empilhadeira" → "Operador de empilhadeira". */
internal fun functionLabel(function: String): String = when (function) {
    "carregador" -> "Carregador"
    "conferente" -> "Conferente"
    "operador_empilhadeira" -> "Operador de empilhadeira"
    "operador_carregadeira" -> "Operador de carregadeira"
    else -> function.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

/**
 * actionLoading disables the remove icons and both confirm buttons, and it is handed to the two
 * SubmitButtons as their loading value.
 */
@Composable
fun LoadingSessionScreen(
    truckLoadId: Int,
    onBack: () -> Unit,
    onConference: () -> Unit,
    viewModel: LoadingSessionViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    var showCancel by remember { mutableStateOf(false) }

    // Keyed on truckLoadId, so init runs when the screen enters composition and again only if the
    // id changes, not on ordinary recompositions.
    LaunchedEffect(truckLoadId) { viewModel.init(truckLoadId) }
    // One-shot flags: finishing goes on to the conference, cancelling goes back.
    LaunchedEffect(state.finishedNavigate, state.cancelledNavigate) {
        // The effect restarts only when either flag changes value, and consumeNavigate is called
        // before each navigation callback.
        if (state.finishedNavigate) { viewModel.consumeNavigate(); onConference() }
        if (state.cancelledNavigate) { viewModel.consumeNavigate(); onBack() }
    }

    Scaffold(
        topBar = {
            CommandTopBar(title = "Carregamento", subtitle = "Carga #$truckLoadId", navIcon = Icons.AutoMirrored.Filled.ArrowBack, onNavClick = onBack)
        },
        containerColor = Slate50,
    ) { padding ->
        val session = state.session
        // The full-screen spinner shows only while no session is loaded yet; once a session
        // exists, isLoading leaves the content visible. return@Scaffold ends the content lambda,
        // so the column below is not composed.
        if (state.isLoading && session == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Amber600) }
            return@Scaffold
        }
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            state.error?.let { ErrorBanner(it) }
            state.classification?.let { c ->
                SectionHeader(Icons.Default.Inventory2, "Classificação: ${c.label}")
                // Names each machine whose flag is true. Both flags give "Requer carregadeira e
                // empilhadeira", one flag gives just that name, and none hides the line.
                val needs = listOfNotNull("carregadeira".takeIf { c.requires_carregadeira }, "empilhadeira".takeIf { c.requires_empilhadeira })
                if (needs.isNotEmpty()) Text("Requer ${needs.joinToString(" e ")}", color = Slate600, fontFamily = Barlow)
            }
            // With no session, only the start action is offered; operators, add, finish and cancel
            // appear only once a session is present.
            if (session == null) {
                Text("Nenhuma sessão de carregamento ativa para esta carga.", color = Slate600, fontFamily = Barlow)
                SubmitButton("INICIAR CARREGAMENTO", loading = state.actionLoading, onClick = viewModel::startSession)
            } else {
                SectionHeader(Icons.Default.Group, "Operadores na sessão (${session.operators.size})")
                session.operators.forEach { op ->
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(10.dp)) {
                        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(op.name ?: "Operador", color = Slate800, fontWeight = FontWeight.SemiBold, fontFamily = Barlow)
                                // Maps the stored function code to its label, e.g. "carregador"
                                // becomes "Carregador", and unknown codes get underscores replaced
                                // by spaces and a capitalised first letter.
                                Text(functionLabel(op.pivot.function), color = Slate600, fontSize = 13.sp, fontFamily = Barlow)
                            }
                            // Removal is identified by the pivot id of the operator's attachment
                            // to this session, not by the operator's own id.
                            IconButton(onClick = { viewModel.removeOperator(op.pivot.id) }, enabled = !state.actionLoading) {
                                Icon(Icons.Default.Delete, contentDescription = "Remover ${op.name}", tint = Red600)
                            }
                        }
                    }
                }
                // Disabled when no operators are available, which is also one of the conditions
                // for showing the add dialog below.
                OutlinedButton(onClick = { showAdd = true }, enabled = state.availableOperators.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
                    Text("ADICIONAR OPERADOR", fontWeight = FontWeight.Bold)
                }
                SubmitButton("FINALIZAR CARREGAMENTO", loading = state.actionLoading, onClick = viewModel::finishSession)
                // showCancel swaps the cancel link for an inline reason field with Voltar and
                // confirm buttons.
                if (!showCancel) {
                    TextButton(onClick = { showCancel = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("CANCELAR CARREGAMENTO", color = Red600, fontWeight = FontWeight.Bold)
                    }
                } else {
                    // Remembered inside this branch, so the text is dropped whenever the branch
                    // leaves composition; after Voltar or a confirmed cancel, reopening the form
                    // starts empty. The reason is trimmed before it reaches cancelSession.
                    var reason by remember { mutableStateOf("") }
                    OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Motivo do cancelamento") }, modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(onClick = { showCancel = false }) { Text("Voltar") }
                        // A reason is required before the session can be cancelled.
                        Button(
                            onClick = { viewModel.cancelSession(reason.trim()); showCancel = false },
                            enabled = reason.isNotBlank() && !state.actionLoading,
                            colors = ButtonDefaults.buttonColors(containerColor = Red600),
                        ) { Text("Confirmar cancelamento") }
                    }
                }
            }
        }
    }

    // Read again here because the earlier session val belongs to the Scaffold content lambda and
    // is not visible outside it.
    val session = state.session
    // The dialog is composed only while all three conditions hold. If the session or the available
    // list disappears while it is open, the dialog leaves the screen but showAdd stays true. It
    // then reappears when the conditions hold again.
    if (showAdd && session != null && state.availableOperators.isNotEmpty()) {
        // Ids of operators already in the session, with null ids dropped; for example, attached
        // ids 3, null and 7 give {3, 7}.
        val attached = session.operators.mapNotNull { it.id }.toSet()
        // The initial choice is the first available operator not yet attached, falling back to the
        // first in the list when all are attached. With no keys, the choice survives
        // recompositions while the dialog is shown and is rebuilt the next time it opens.
        val selected: MutableState<LoadingOperator> = remember {
            mutableStateOf(state.availableOperators.firstOrNull { it.id !in attached } ?: state.availableOperators.first())
        }
        // Keyed on the selected operator, so picking another operator resets the function to that
        // operator's default_function. A chip tap changes it only until the selection changes.
        var function by remember(selected.value) { mutableStateOf(selected.value.default_function) }
        // Adding requires an operator that is not already attached and a function in its
        // allowed_functions. If default_function is not in that list, a chip must be picked first.
        // Confirming and dismissing both set showAdd to false.
        AlertDialog(
            onDismissRequest = { showAdd = false },
            title = { Text("Adicionar operador") },
            text = {
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Every available operator is listed, including attached ones; choosing an
                    // attached one leaves the Adicionar button disabled.
                    state.availableOperators.forEach { op ->
                        val isSelected = selected.value.id == op.id
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = SelectOperatorAction(op, selected)),
                            colors = CardDefaults.cardColors(containerColor = if (isSelected) Slate800 else Color.White),
                        ) {
                            OperatorCardContent(op, isSelected, op.id in attached)
                        }
                    }
                    Spacer(Modifier.height(4.dp))
                    Text("Função", fontWeight = FontWeight.SemiBold)
                    // One chip per function the selected operator allows; the chip equal to the
                    // current function shows as selected.
                    selected.value.allowed_functions.forEach { f ->
                        FilterChip(selected = function == f, onClick = { function = f }, label = { Text(functionLabel(f)) })
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { viewModel.addOperator(selected.value.id, function); showAdd = false },
                    enabled = selected.value.id !in attached && function in selected.value.allowed_functions,
                    colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                ) { Text("Adicionar") }
            },
            dismissButton = { TextButton(onClick = { showAdd = false }) { Text("Fechar") } },
        )
    }
}
