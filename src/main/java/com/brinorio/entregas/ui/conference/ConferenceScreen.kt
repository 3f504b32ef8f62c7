package com.brinorio.entregas.ui.conference

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.R
import com.brinorio.entregas.data.model.ConferenceOrder
import com.brinorio.entregas.data.model.ConferenceOrderItem
import com.brinorio.entregas.ui.components.ConfirmActionDialog
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.RouteSeqToken
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.Green600
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.PaperLine
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.RedSoft
import com.brinorio.entregas.ui.theme.Slate100
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.SplineSansMono

@Composable
fun ConferenceScreen(
    truckLoadId: Int,
    onRouteCreated: () -> Unit,
    onBack: () -> Unit,
    viewModel: ConferenceViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    var showConfirmDialog by remember { mutableStateOf(false) }

    // Keyed on truckLoadId, so init runs again only when the id changes, not on every
    // recomposition. The retry button calls init directly instead.
    LaunchedEffect(truckLoadId) { viewModel.init(truckLoadId) }

    if (showConfirmDialog) {
        // Read when the dialog is composed, so the title and message match the count at the moment
        // the user taps to create the route.
        val divs = viewModel.getDivergenceCount()
        ConfirmActionDialog(
            if (divs > 0) "Carga com $divs divergência(s)" else "Confirmar conferência",
            if (divs > 0) "Deseja criar a rota mesmo com divergências?" else "Todos os itens conferidos. Criar rota?",
            "Criar Rota",
            {
                // The dialog is hidden before submit starts, so a second confirm tap cannot queue
                // another submit from the same dialog.
                showConfirmDialog = false
                viewModel.submit { onRouteCreated() }
            },
            { showConfirmDialog = false },
        )
    }

    // Subtitle: load id, truck type and plate
    val truckLoad = state.truckLoad
    // Null truck type or plate leaves that segment empty. For example, load 12 with no type and
    // plate "XYZ" reads "#12 ·  · XYZ". The number comes from state.truckLoadId, not from the
    // truckLoadId parameter.
    val subtitle = if (truckLoad != null) "#${state.truckLoadId} · ${truckLoad.truck_type ?: ""} · ${truckLoad.truck_plate ?: ""}" else null

    Scaffold(
        topBar = {
            CommandTopBar(title = "Conferência", navIcon = Icons.AutoMirrored.Filled.ArrowBack, onNavClick = onBack, subtitle = subtitle)
        },
    ) { padding ->
        when {
            // Order matters: while isLoading is true, the spinner wins even if an error is also
            // set.
            state.isLoading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Amber600)
            }
            state.error != null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The earlier null check does not smart-cast through the delegated state, so a
                    // fallback is still needed.
                    Text(state.error ?: "", color = Red600)
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = { viewModel.init(truckLoadId) }, colors = ButtonDefaults.buttonColors(containerColor = Ink)) { Text(stringResource(R.string.common_retry)) }
                }
            }
            else -> {
                // The total comes from orderStates, not from state.orders. For example, 5 order
                // states with 2 ok and 1 divergence give "3 of 5" checked and 1 divergence.
                val total = state.orderStates.size
                // Counts orders that are no longer pending, divergences included.
                val checked = state.orderStates.values.count { it.status != "pending" }
                val divs = viewModel.getDivergenceCount()

                Column(Modifier.fillMaxSize().padding(padding)) {
                    // Summary card
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = Slate100),
                        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                    ) { ConferenceSummary(total = total, checked = checked, divergences = divs) }

                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keys must be unique order ids. LazyColumn rejects duplicate keys, and
                        // stable keys keep each card's remembered state with its order when the
                        // list changes.
                        items(state.orders, key = { it.id }) { order ->
                            OrderConferenceCard(
                                order = order,
                                orderState = state.orderStates[order.id],
                                isExpanded = order.id == state.expandedOrderId,
                                onToggle = { viewModel.toggleOrder(order.id) },
                                onApproveAll = { viewModel.approveOrder(order.id) },
                                onApproveItem = { itemId -> viewModel.approveItem(order.id, itemId) },
                                onDivergence = { itemId, qty, notes -> viewModel.markDivergence(order.id, itemId, qty, notes) },
                            )
                        }
                        // This footer is the last list item and scrolls with the orders. It is
                        // separate from the fixed action bar below the list.
                        item { ConferenceListFooter(viewModel = viewModel, state = state) }
                    }

                    // Bottom action bar
                    Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 10.dp, modifier = Modifier.fillMaxWidth()) {
                        ConferenceFooter(
                            viewModel = viewModel,
                            divergenceCount = divs,
                            onShowConfirmDialog = { showConfirmDialog = true },
                            state = state,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun OrderConferenceCard(
    order: ConferenceOrder,
    orderState: OrderCheckState?,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onApproveAll: () -> Unit,
    onApproveItem: (itemId: Int) -> Unit,
    onDivergence: (itemId: Int, qty: Double?, notes: String?) -> Unit,
) {
    // An order with no entry in orderStates is drawn as pending.
    val status = orderState?.status ?: "pending"
    val borderColor = when (status) { "ok" -> Green600; "divergence" -> Red600; else -> PaperLine }

    // Any status other than "pending" gets the thicker border, including one that isn't "ok" or
    // "divergence". Its color then falls back to paperLine.
    Card(
        modifier = Modifier.fillMaxWidth().border(if (status != "pending") 2.dp else 1.dp, borderColor, RoundedCornerShape(14.dp)),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column {
            // Order header
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onToggle() }.padding(13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Status avatar
                when (status) {
                    "ok" -> RouteSeqToken(icon = Icons.Default.Check, kind = ChipKind.OK)
                    "divergence" -> RouteSeqToken(icon = Icons.Default.Warning, kind = ChipKind.BAD)
                    else -> Box(modifier = Modifier.size(32.dp).clip(RoundedCornerShape(50)).border(1.5.dp, PaperLine, RoundedCornerShape(50)))
                }
                Spacer(Modifier.width(11.dp))

                Column(modifier = Modifier.weight(1f)) {
                    // Falls back to the internal id when the order has no sale number.
                    Text("#${order.sale_number ?: order.id}", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = SplineSansMono)
                    Text(order.customer_name ?: "—", color = Slate500, fontSize = 13.sp, fontFamily = Barlow)
                    if (order.delivery_address != null) {
                        Text(order.delivery_address, color = Slate500.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = Barlow)
                    }
                }

                // Only exactly one item uses the singular, so zero items reads "0 itens".
                Text("${order.items.size} ${if (order.items.size == 1) "item" else "itens"}", color = Slate500, fontSize = 12.sp, fontFamily = Barlow)
                Spacer(Modifier.width(4.dp))
                Icon(if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null, modifier = Modifier.size(20.dp), tint = Slate500)
            }

            // Expanded items
            AnimatedVisibility(visible = isExpanded) {
                ConferenceOrderDetails(order, status, onApproveAll, orderState, onApproveItem, onDivergence)
            }
        }
    }
}

@Composable
internal fun ConferenceItemRow(
    item: ConferenceOrderItem,
    itemState: ItemCheckState?,
    onApprove: () -> Unit,
    onDivergence: (qty: Double?, notes: String?) -> Unit,
) {
    val status = itemState?.status ?: "pending"
    // The input panel state and its typed text belong to this row's composition. Submitting a
    // divergence hides the panel but does not clear the text.
    var showDivergenceInput by remember { mutableStateOf(false) }
    var divergenceQty by remember { mutableStateOf("") }
    var divergenceNotes by remember { mutableStateOf("") }

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
        ) {
            // State icon
            Icon(
                when (status) { "ok" -> Icons.Default.CheckCircle; "divergence" -> Icons.Default.Warning; else -> Icons.Default.RadioButtonUnchecked },
                contentDescription = null, modifier = Modifier.size(18.dp).padding(top = 2.dp),
                tint = when (status) { "ok" -> Green600; "divergence" -> Red600; else -> Slate500 },
            )
            Spacer(Modifier.width(8.dp))

            // Item info
            Column(modifier = Modifier.weight(1f)) {
                // Whole quantities drop the decimals, so 3.0 shows "3" and 2.5 shows "2.50".
                // String.format follows the default locale, so the separator may be a comma.
                val qtyStr = if (item.quantity == item.quantity.toLong().toDouble()) "${item.quantity.toLong()}" else String.format("%.2f", item.quantity)
                val name = item.product_name ?: item.product_code ?: "—"
                Text(
                    "${qtyStr}x $name",
                    color = if (status == "divergence") Red600 else MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp, fontWeight = if (status == "divergence") FontWeight.SemiBold else FontWeight.Normal,
                    fontFamily = Barlow,
                )
                // A divergence saved without a parsable quantity has a null actualQty, so this
                // line is skipped and only the notes can show.
                if (status == "divergence" && itemState?.actualQty != null) {
                    Text("Quantidade real: ${itemState.actualQty}", color = Red600, fontSize = 12.sp, fontFamily = Barlow)
                }
                // When status is "divergence", itemState is non-null, because a null state is
                // treated as "pending".
                if (status == "divergence" && !itemState?.notes.isNullOrBlank()) {
                    Text("📝 ${itemState?.notes}", color = Red600, fontSize = 12.sp, fontFamily = Barlow)
                }
            }

            // Action buttons (only if pending)
            if (status == "pending") {
                // Approve and divergence actions exist only while the item is pending. Once it is
                // approved or divergent, this row offers no way back.
                IconButton(onClick = onApprove, modifier = Modifier.size(34.dp)) {
                    Icon(
                        Icons.Default.Check,
                        contentDescription = stringResource(R.string.conference_approve_desc),
                        tint = Green600,
                        modifier = Modifier.size(18.dp),
                    )
                }
                // Only flips the flag. The panel also requires the item to be pending, so it stays
                // hidden after the item leaves pending, even if the flag is still true.
                IconButton(onClick = { showDivergenceInput = !showDivergenceInput }, modifier = Modifier.size(34.dp)) {
                    Icon(
                        Icons.Default.Warning,
                        contentDescription = stringResource(R.string.conference_divergence_desc),
                        tint = Red600,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        }

        // Divergence input fields
        AnimatedVisibility(visible = showDivergenceInput && status == "pending") {
            Column(modifier = Modifier.padding(start = 26.dp, top = 8.dp).background(RedSoft, RoundedCornerShape(10.dp)).padding(10.dp)) {
                OutlinedTextField(
                    value = divergenceQty, onValueChange = { divergenceQty = it },
                    label = { Text(stringResource(R.string.conference_actual_qty_hint), fontSize = 11.sp, fontFamily = Barlow) },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = divergenceNotes, onValueChange = { divergenceNotes = it },
                    label = { Text(stringResource(R.string.conference_divergence_observations), fontSize = 11.sp, fontFamily = Barlow) },
                    modifier = Modifier.fillMaxWidth(), maxLines = 2,
                    shape = RoundedCornerShape(8.dp),
                )
                Spacer(Modifier.height(8.dp))
                // A decimal comma reads as a dot. Text that doesn't parse as a number, including an
                // empty field, is sent as a null quantity. Blank notes are sent as null rather than
                // as an empty string.
                Button(
                    onClick = {
                        onDivergence(divergenceQty.replace(',', '.').toDoubleOrNull(), divergenceNotes.ifBlank { null })
                        showDivergenceInput = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Red600),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(R.string.conference_report_divergence), color = Color.White, fontSize = 13.sp, fontFamily = Barlow, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Bottom bar: "CRIAR ROTA" is enabled only once every order is checked, and asks for confirmation
 * (with the divergence count) before the conference is sent.
 */
@Composable
private fun ConferenceFooter(
    viewModel: ConferenceViewModel,
    divergenceCount: Int,
    onShowConfirmDialog: () -> Unit,
    state: ConferenceUiState,
) {
    val allChecked = viewModel.getAllChecked()
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        if (!allChecked) {
            Text("Confira todos os pedidos para criar a rota.", color = Slate500, fontSize = 12.sp, fontFamily = Barlow)
            Spacer(Modifier.height(6.dp))
        } else if (divergenceCount > 0) {
            Text("$divergenceCount divergência(s) registrada(s)", color = Red600, fontSize = 12.sp, fontFamily = Barlow)
            Spacer(Modifier.height(6.dp))
        }
        Button(
            onClick = onShowConfirmDialog,
            enabled = allChecked && !state.isSubmitting,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600, contentColor = Ink),
        ) {
            if (state.isSubmitting) CircularProgressIndicator(color = Ink, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
            else Text("CRIAR ROTA", fontWeight = FontWeight.Bold, fontSize = 16.sp)
        }
    }
}
