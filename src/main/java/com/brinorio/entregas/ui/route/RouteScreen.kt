/*
 * Draws the active route: a summary card, the action for the route's current stage, one row per
 * stop in sequence order, and a banner for offline or unsent events. Each stop's status comes from
 * the server's RouteStop.status, unless the view model's stopSyncStates holds a localStatus for
 * it, which takes precedence so offline deliveries count right away. The route's status string
 * decides what is offered: start when pending, navigation while stops remain, an all-delivered
 * item, and an arrival step when returning. The arrival step opens a confirmation dialog before
 * arrivedAtCenter runs. Starting, reloading and moving stops are delegated to RouteViewModel.
 */
package com.brinorio.entregas.ui.route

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.data.model.RouteStop
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.components.ConfirmActionDialog
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.HazardBar
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.RedSoft
import com.brinorio.entregas.ui.theme.RouteSeqToken
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.Slate800
import com.brinorio.entregas.ui.theme.StatusChip
import com.brinorio.entregas.ui.theme.WarnAmber
import com.brinorio.entregas.ui.theme.WarnSoft
import com.brinorio.entregas.util.ConnectivityMonitor

/**
 * Statuses that count a stop as finished: these stops add to the progress count, cannot be opened
 * and do not show move arrows.
 */
private val DONE = setOf("completed", "not_delivered")

@Composable
fun RouteScreen(
    onNavigateToDelivery: (Int) -> Unit,
    onCheckinComplete: () -> Unit,
    onFinishDay: () -> Unit,
    onNavigateToPending: () -> Unit,
    connectivityMonitor: ConnectivityMonitor,
    pendingCount: Int,
    failedCount: Int,
    onOpenDrawer: () -> Unit,
    viewModel: RouteViewModel = hiltViewModel(),
) {
    // The State object is kept as well as the unwrapped value, because AllDeliveredItem and
    // RouteArrivedItem take the State itself.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    // A map keyed by stop id; a stop with no entry shows its server status and no sync chip.
    val syncStates by viewModel.stopSyncStates.collectAsState()
    val isOnline by connectivityMonitor.isOnline.collectAsState()
    val context = LocalContext.current
    // remember keeps the dialog flag across recompositions but not when the composable leaves the
    // screen.
    val showArrivedCenterConfirm = remember { mutableStateOf(false) }
    val route = state.route

    if (showArrivedCenterConfirm.value) {
        // The dialog is closed before arrivedAtCenter is called, and onCheckinComplete is handed
        // to the view model to call when it decides.
        ConfirmActionDialog(
            title = "Chegada ao CD",
            message = "Confirmar a chegada ao centro de distribuição e finalizar a rota?",
            confirmLabel = "Confirmar",
            onConfirm = {
                showArrivedCenterConfirm.value = false
                viewModel.arrivedAtCenter { onCheckinComplete() }
            },
            onDismiss = { showArrivedCenterConfirm.value = false },
        )
    }

    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Rota",
                subtitle = route?.let { "Rota #${it.id}" },
                navIcon = Icons.Default.Menu,
                onNavClick = onOpenDrawer,
                actions = { TextButton(onClick = onFinishDay) { Text("Finalizar dia", color = Color.White) } },
            )
        },
        containerColor = Slate50,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Offline / pending / failed banner: opens the pending-events screen.
            if (!isOnline || pendingCount > 0 || failedCount > 0) {
                // Failures override everything else: the banner turns red if even one event
                // failed, whether or not the device is online.
                Surface(
                    color = if (failedCount > 0) RedSoft else WarnSoft,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = onNavigateToPending),
                ) {
                    Text(
                        when {
                            // Text priority is failure, then offline, then pending; for example,
                            // offline with 3 pending and 1 failed shows "1 evento(s) com falha".
                            failedCount > 0 -> "$failedCount evento(s) com falha — toque para resolver"
                            // While offline, the pending count is phrased as saved on the phone,
                            // even when it is 0.
                            !isOnline -> "Sem conexão — $pendingCount evento(s) salvos no celular"
                            else -> "$pendingCount evento(s) aguardando envio"
                        },
                        color = if (failedCount > 0) Red600 else WarnAmber,
                        fontFamily = Barlow, fontWeight = FontWeight.SemiBold, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                    )
                }
            }
            when {
                // The spinner appears only while no route is held; reloads with a route already
                // loaded keep the list on screen.
                route == null && state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Amber600)
                }
                // The empty state appears when loading has finished without a route, showing any
                // error above a manual reload button.
                route == null -> Column(
                    Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Nenhuma rota ativa", color = Slate800, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = Barlow)
                    state.error?.let { Spacer(Modifier.height(8.dp)); ErrorBanner(it) }
                    Spacer(Modifier.height(12.dp))
                    // loadRoute is referenced directly, so the reload button calls it with no
                    // arguments.
                    OutlinedButton(onClick = viewModel::loadRoute) { Text("RECARREGAR") }
                }
                else -> {
                    // Null stops become an empty list, and the sorted order sets each row's index,
                    // which decides isFirst and isLast for the arrows.
                    val stops = route.stops.orEmpty().sortedWith(StopSequenceComparator())
                    // A stop delivered offline is done here already, before the server hears of it.
                    fun statusOf(stop: RouteStop) = syncStates[stop.id]?.localStatus ?: stop.status
                    // Uses the merged status, so a stop finished offline counts toward done before
                    // it syncs.
                    val done = stops.count { statusOf(it) in DONE }
                    // "pending" and any unknown status both show as "Aguardando início" with a
                    // neutral chip.
                    val (label, kind) = when (route.status) {
                        "in_progress" -> "Em rota" to ChipKind.GO
                        "returning" -> "Retornando" to ChipKind.AMBER
                        "completed" -> "Concluída" to ChipKind.OK
                        else -> "Aguardando início" to ChipKind.NEUTRAL
                    }
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item {
                            Card(shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = Ink)) {
                                HazardBar(height = 6.dp)
                                RouteCardContent(stops.size, done, route, label, kind)
                            }
                        }
                        // With a route shown, the error appears as its own list item below the
                        // summary card instead of replacing the list.
                        state.error?.let { item { ErrorBanner(it) } }
                        item {
                            // Pending shows the start button, disabled while actionLoading;
                            // in_progress shows navigation only while stops remain, so with 5 of 5
                            // done it disappears; other statuses leave this item empty.
                            if (route.status == "pending") {
                                Button(
                                    onClick = { viewModel.startRoute(context) },
                                    enabled = !state.actionLoading,
                                    modifier = Modifier.fillMaxWidth().height(52.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Amber600, contentColor = Ink),
                                ) { Text("INICIAR ROTA", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
                            } else if (route.status == "in_progress" && done < stops.size) {
                                // The navigation button is never disabled here, unlike the start
                                // button.
                                OutlinedButton(onClick = { viewModel.openFullRouteNavigation(context) }, modifier = Modifier.fillMaxWidth()) {
                                    Icon(Icons.Default.Navigation, contentDescription = null)
                                    Spacer(Modifier.width(8.dp))
                                    Text("NAVEGAR PARADAS", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        // Keying by stop id lets each row keep its identity when a reorder changes
                        // its position in the list.
                        items(stops.size, key = { stops[it].id }, contentType = IndexedItemContentType(stops)) { index ->
                            val stop = stops[index]
                            // Arrows are hidden for the whole route once it is completed, and for
                            // individual stops that are done.
                            StopRow(
                                stop = stop,
                                status = statusOf(stop),
                                syncStatus = syncStates[stop.id]?.syncStatus,
                                canMove = route.status != "completed",
                                isFirst = index == 0,
                                isLast = index == stops.lastIndex,
                                onOpen = { onNavigateToDelivery(stop.id) },
                                onMove = { direction -> viewModel.reorderStop(stop.id, direction) },
                            )
                        }
                        // Requires at least one stop, so a route with no stops never shows the
                        // all-delivered item even though done == size == 0.
                        if (stops.isNotEmpty() && done == stops.size && route.status == "in_progress") {
                            item { AllDeliveredItem(viewModel, stateDelegate) }
                        }
                        // Shown whenever the route is returning, independent of the stop counts.
                        if (route.status == "returning") {
                            item { RouteArrivedItem(stateDelegate, showArrivedCenterConfirm) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one stop card. Its status is already merged with the local sync state, and its position
 * flags control which arrows are enabled.
 */
@Composable
private fun StopRow(
    stop: RouteStop,
    status: String,
    syncStatus: String?,
    canMove: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    onOpen: () -> Unit,
    onMove: (String) -> Unit,
) {
    // A done stop's card stops responding to taps, so finished stops cannot be reopened.
    val isDone = status in DONE
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !isDone, onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The token colour follows the stop status: arrived is GO, and anything not listed is
            // NEUTRAL.
            RouteSeqToken(
                number = stop.sequence,
                kind = when (status) {
                    "completed" -> ChipKind.OK
                    "not_delivered" -> ChipKind.BAD
                    "arrived" -> ChipKind.GO
                    else -> ChipKind.NEUTRAL
                },
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Falls back to "Parada" plus the stop's sequence number when there is no order or
                // no customer name.
                Text(stop.order?.customer_name ?: "Parada ${stop.sequence}", color = Slate800, fontWeight = FontWeight.SemiBold, fontFamily = Barlow)
                // Prefers the stop's own address over the order's delivery address, then shows a
                // dash.
                Text(stop.address ?: stop.order?.delivery_address ?: "—", color = Slate500, fontSize = 13.sp, fontFamily = Barlow)
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Both done statuses use the OK chip kind here; only the label tells delivered
                    // from not delivered.
                    StatusChip(
                        when (status) {
                            "completed" -> "Entregue"
                            "not_delivered" -> "Não entregue"
                            "arrived" -> "No cliente"
                            else -> "Pendente"
                        },
                        if (isDone) ChipKind.OK else ChipKind.NEUTRAL,
                    )
                    // Only these two exact strings produce a chip; null or any other value shows
                    // no sync chip.
                    when (syncStatus) {
                        "pending_sync" -> StatusChip("Aguardando sync", ChipKind.WARN)
                        "FAILED" -> StatusChip("Falha no envio", ChipKind.BAD)
                    }
                }
            }
            if (canMove && !isDone) {
                Column {
                    // The direction strings "up" and "down" go unchanged to reorderStop; the first
                    // row cannot move up and the last cannot move down.
                    IconButton(onClick = { onMove("up") }, enabled = !isFirst) {
                        Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Subir parada ${stop.sequence}")
                    }
                    IconButton(onClick = { onMove("down") }, enabled = !isLast) {
                        Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Descer parada ${stop.sequence}")
                    }
                }
            }
        }
    }
}
