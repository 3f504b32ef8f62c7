/*
 * Shows the driver's truck loads and uses the LoadsViewModel state to choose between a spinner, a
 * check-in prompt, an empty notice and the list of loads. The screen collects state from the view
 * model's flow, and each recomposition picks exactly one branch in a fixed priority order.
 * Navigation never happens here; it is handed to the caller through the callback parameters. On
 * entering composition the screen starts the location tracking service, enqueues a trail sync job
 * and may ask for background location, and while the list is shown it schedules a few silent
 * reloads. LoadCard turns the order statuses of one load into a three-step stage, offers the
 * button that fits that stage and passes the load id back to the caller.
 */
package com.brinorio.entregas.ui.loads

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinorio.entregas.data.model.TruckLoad
import com.brinorio.entregas.data.sync.TrailSyncWorker
import com.brinorio.entregas.service.LocationTrackingService
import com.brinorio.entregas.ui.permissions.PermissionHelper
import com.brinorio.entregas.ui.theme.*
import kotlinx.coroutines.delay

/**
 * The screen only calls its navigation callbacks and never implements them. onActiveRoute fires on
 * its own when the state reports an active route, and the others fire from buttons. A null
 * onOpenDrawer hides the menu icon in the top bar. onStartLoading and onStartConference receive
 * the id of the load whose button was pressed.
 */
@Composable
fun LoadsScreen(
    onRouteCreated: () -> Unit,
    onActiveRoute: () -> Unit,
    onNeedsCheckin: () -> Unit,
    onFinishDay: () -> Unit = {},
    onStartLoading: (Int) -> Unit = {},
    onStartConference: (Int) -> Unit = {},
    onOpenDrawer: (() -> Unit)? = null,
    viewModel: LoadsViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every emission of the view model's state, so the
    // when below picks its branch again after each change.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Ao abrir a tela de cargas: inicia o serviço de rastreamento (se houver
    // permissão de localização) e agenda o sync dos trails pendentes.
    LaunchedEffect(Unit) {
        // The Unit key runs this block once each time LoadsScreen enters composition, not on
        // recomposition, so leaving the screen and coming back runs it again. The tracking service
        // is started only when foreground location is already granted at that moment.
        if (PermissionHelper.hasForegroundLocation(context)) {
            try {
                val intent = Intent(context, LocationTrackingService::class.java).apply {
                    action = LocationTrackingService.ACTION_START
                }
                context.startForegroundService(intent)
            } catch (_: Exception) {
                // Falha ao iniciar o serviço é ignorada
            }
        }
        // The sync request is enqueued whether or not location permission is held. No unique work
        // name is given, so each entry into composition adds another one-time TrailSyncWorker
        // request.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequest.Builder(TrailSyncWorker::class.java).build()
        )
    }

    // Background location: só pedir depois que tracking já tem permissão foreground
    val bgLocationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { /* resultado ignorado */ }

    // This runs once per entry into composition and checks the permissions only at that moment. If
    // foreground location is granted later, this request waits until the screen is composed again.
    LaunchedEffect(Unit) {
        // ACCESS_BACKGROUND_LOCATION is a separate runtime permission only from Android 10 (API
        // level Q), so older versions skip the request. It is also skipped when the permission is
        // already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            PermissionHelper.hasForegroundLocation(context) &&
            !PermissionHelper.hasBackgroundLocation(context)
        ) {
            // The dialog is requested at most once per entry into composition, and the user's
            // answer changes nothing on this screen.
            bgLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }

    // Navega para a rota ativa assim que o estado informar uma.
    val activeRouteId = state.activeRouteId
    // The effect is keyed on the id, so it reruns whenever the id changes, including from one
    // route to another. A change back to null reruns it but calls nothing. If the id is already
    // non-null on the first composition, the screen navigates at once.
    LaunchedEffect(activeRouteId) {
        if (state.activeRouteId != null) onActiveRoute()
    }

    // The Scaffold supplies the padding that each branch applies to its own root, so no branch
    // draws under the top bar.
    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Minhas Cargas",
                navIcon = if (onOpenDrawer != null) Icons.Default.Menu else null,
                onNavClick = onOpenDrawer,
                actions = {
                    if (state.isOfflineBackground) {
                        // This button appears only when isOfflineBackground is true. Tapping the
                        // warning text calls onFinishDay.
                        IconButton(onClick = onFinishDay) {
                            Text(
                                text = "⚠️",
                                color = Color.White,
                                modifier = Modifier.padding(end = 4.dp),
                            )
                        }
                    }
                },
            )
        },
        containerColor = Slate50,
    ) { padding ->
        when {
            // The branches are tried in order, so loading hides everything else. A pending
            // check-in also hides the loads even when the list is not empty.
            state.isLoading -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Amber600)
                }
            }
            // Within this branch hasPendingEvents always wins over hasPendingPreviousDay. With
            // both true, the icon is CloudOff on a red tile, the title and body are the sync
            // messages, and no check-in button appears.
            state.needsCheckin -> {
                // Empty state: check-in ainda não foi feito
                Box(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.padding(horizontal = 32.dp),
                    ) {
                        // The tile is red when events are pending and amber otherwise; its colour
                        // ignores hasPendingPreviousDay, which only changes the icon to History.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(
                                    if (state.hasPendingEvents) RedSoft else Amber100,
                                    RoundedCornerShape(14.dp)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                if (state.hasPendingEvents) Icons.Default.CloudOff
                                else if (state.hasPendingPreviousDay) Icons.Default.History
                                else Icons.Default.LocalShipping,
                                contentDescription = null,
                                modifier = Modifier.size(32.dp),
                                tint = if (state.hasPendingEvents) Red600 else Amber600
                            )
                        }
                        Text(
                            text = when {
                                state.hasPendingEvents -> "Checkin aguardando sincronização"
                                state.hasPendingPreviousDay -> "Você tem um checkin pendente do dia anterior"
                                else -> "Inicie sua jornada fazendo o checkin"
                            },
                            color = Slate800,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = BarlowCondensed,
                            letterSpacing = 0.3.sp,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = when {
                                state.hasPendingEvents ->
                                    "Seu checkin foi salvo no celular mas ainda não chegou ao servidor. Verifique a conexão — vai subir automaticamente."
                                state.hasPendingPreviousDay ->
                                    "Finalize o dia anterior antes de carregar novos pedidos."
                                else ->
                                    "Selecione o caminhão e registre as fotos de início."
                            },
                            color = Slate600,
                            fontSize = 14.sp,
                            fontFamily = Barlow,
                            textAlign = TextAlign.Center
                        )
                        // The summary line appears only when lastSummary is non-null, and that
                        // holds in every sub-case of this branch.
                        state.lastSummary?.let { summary ->
                            Text(
                                text = summary,
                                color = Slate500,
                                fontSize = 11.sp,
                                fontFamily = SplineSansMono,
                                textAlign = TextAlign.Center
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // While events wait for sync the main button is hidden and only the reload
                        // button remains. The previous-day case and the plain check-in case both
                        // call onNeedsCheckin and differ only in the label.
                        if (!state.hasPendingEvents) {
                            Button(
                                onClick = onNeedsCheckin,
                                modifier = Modifier.fillMaxWidth().height(50.dp),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                            ) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White,
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = when {
                                        state.hasPendingPreviousDay -> "FINALIZAR DIA ANTERIOR"
                                        else -> "FAZER CHECK-IN"
                                    },
                                    color = Color.White,
                                    fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                    fontFamily = Barlow, letterSpacing = 1.5.sp,
                                )
                            }
                        }
                        // This reload calls loadLoads with its default arguments, unlike the timed
                        // reloads in the list branch, which pass showLoading = false.
                        OutlinedButton(
                            onClick = { viewModel.loadLoads() },
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.5.dp, Slate600),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Slate600,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "RECARREGAR",
                                color = Slate600,
                                fontSize = 13.sp, fontWeight = FontWeight.Bold,
                                fontFamily = Barlow, letterSpacing = 1.5.sp,
                            )
                        }
                    }
                }
            }
            // A non-null errorMessage with an empty list skips this branch and falls to the list
            // branch, which then shows only the error card. For example, loads = [] with
            // errorMessage = "timeout" renders one red card and no load cards.
            state.loads.isEmpty() && state.errorMessage == null -> {
                // Empty state: nenhuma carga disponível para o caminhão.
                Box(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.padding(horizontal = 32.dp),
                    ) {
                        Box(
                            modifier = Modifier
                                .size(72.dp)
                                .background(Slate100, RoundedCornerShape(16.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Default.Inventory2,
                                contentDescription = null,
                                modifier = Modifier.size(36.dp),
                                tint = Slate600,
                            )
                        }
                        Text(
                            text = "Nenhuma carga disponível",
                            color = Slate800,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = BarlowCondensed,
                            letterSpacing = 0.3.sp,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = "Aguarde o despachante montar uma carga para seu caminhão.",
                            color = Slate600,
                            fontSize = 14.sp,
                            fontFamily = Barlow,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 16.dp),
                        )
                        Spacer(Modifier.height(4.dp))
                        // This is the same default-argument reload as the one in the check-in
                        // branch.
                        OutlinedButton(
                            onClick = { viewModel.loadLoads() },
                            shape = RoundedCornerShape(10.dp),
                            border = BorderStroke(1.5.dp, Slate600),
                        ) {
                            Icon(
                                Icons.Default.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Slate600,
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "CHECAR AGORA",
                                color = Slate600,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = Barlow,
                                letterSpacing = 1.5.sp,
                            )
                        }
                    }
                }
            }
            else -> {
                // Auto-refresh periódico da lista de cargas.
                LaunchedEffect(Unit) {
                    // The Unit key starts this schedule when the list branch enters composition.
                    // The schedule is cancelled when another branch replaces the list and restarts
                    // from zero when the list returns. hasStartedLoading is read once at the
                    // start, so the chosen schedule stays the same while it runs, even if a reload
                    // changes the loads.
                    val hasStartedLoading = state.loads.any { it.hasStartedLoading }
                    if (hasStartedLoading) {
                        // When a load has started loading, reloads happen 60 s and 180 s after
                        // entry (60 000 ms, then another 120 000 ms). The effect then ends, and no
                        // further timed reload occurs until the branch is entered again.
                        delay(60_000L)
                        // If any reload set state.isLoading to true, the spinner branch would take
                        // over and cancel this effect, and the remaining steps would not run.
                        viewModel.loadLoads(showLoading = false)
                        delay(120_000L)
                        viewModel.loadLoads(showLoading = false)
                    } else {
                        // Otherwise reloads happen 10 s, 40 s and 41 s after entry (10 000 ms,
                        // then 30 000 ms, then 1 000 ms), three in total, and then the effect
                        // ends.
                        delay(10_000L)
                        viewModel.loadLoads(showLoading = false)
                        delay(30_000L)
                        viewModel.loadLoads(showLoading = false)
                        delay(1_000L)
                        viewModel.loadLoads(showLoading = false)
                    }
                }
                // The 16 dp content padding and 16 dp spacing apply to the error card as well as
                // to the load cards.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The error card is the first item and sits above the load cards, so it can
                    // appear together with loads that are still listed.
                    val error = state.errorMessage
                    if (error != null) {
                        item {
                            Card(
                                colors = CardDefaults.cardColors(containerColor = RedSoft),
                                shape = RoundedCornerShape(10.dp),
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text(
                                    text = error,
                                    color = Red600,
                                    fontSize = 13.sp,
                                    fontFamily = Barlow,
                                    modifier = Modifier.padding(12.dp)
                                )
                            }
                        }
                    }

                    // Keys must be unique across `state.loads`, because LazyColumn throws on a
                    // duplicate key. Only the card whose id equals `separatingLoadId` shows the
                    // spinner.
                    items(state.loads, key = { it.id }) { load ->
                        LoadCard(
                            load = load,
                            isActionLoading = state.separatingLoadId == load.id,
                            onStartSeparation = { onStartLoading(load.id) },
                            onFinishSeparation = { onStartConference(load.id) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The card keeps no state of its own; it derives the stage from load.items on each recomposition,
 * and isActionLoading is its only input from the screen's state.
 */
@Composable
private fun LoadCard(
    load: TruckLoad,
    isActionLoading: Boolean,
    onStartSeparation: () -> Unit,
    onFinishSeparation: () -> Unit
) {
    // Todos os pedidos pending (ou sem itens) → etapa 1; algum preparing → etapa 2;
    // caso contrário → etapa 3.
    val hasPreparingOrders = load.items?.any { it.order?.status == "preparing" } ?: false
    // all() is true on an empty list, and a null list defaults to true, so a load without items is
    // step 1 with 0 orders. An item whose order is null has a null status, which is neither
    // "pending" nor "preparing". So statuses [pending, null order] give allPending false,
    // hasPreparingOrders false and step 3, while [pending, preparing] gives step 2.
    val allPending = load.items?.all { it.order?.status == "pending" } ?: true
    // orderCount counts load items, including those whose order is null. The order rows below skip
    // null orders, so this count can be higher than the number of rows shown.
    val orderCount = load.items?.size ?: 0
    // This sums the item counts of all orders, counting a null order or a null item list as 0. For
    // example, orders with 3 and 2 items give "2 pedido(s) · 5 item(ns)".
    val totalOrderItems = load.items?.sumOf { it.order?.items?.size ?: 0 } ?: 0

    // allPending and hasPreparingOrders are never both true: a "preparing" order makes all() fail,
    // and an empty or null list makes any() false. So the test order here does not change the
    // result.
    val currentStep = when {
        allPending -> 1
        hasPreparingOrders -> 2
        else -> 3
    }

    // Each of the six mappings reads the same step value. Step 1 is neutral slate with a clock
    // icon, step 2 is blue with the truck icon, and any other step is green with a check icon.
    val stepLabel = when (currentStep) {
        1 -> "AGUARDANDO CARREGAMENTO"
        2 -> "CARREGANDO CAMINHÃO"
        else -> "PRONTO PARA ROTA"
    }
    val stepKind = when (currentStep) {
        1 -> ChipKind.NEUTRAL
        2 -> ChipKind.GO
        else -> ChipKind.OK
    }
    val stepIcon = when (currentStep) {
        1 -> Icons.Default.Schedule
        2 -> Icons.Default.LocalShipping
        else -> Icons.Default.CheckCircle
    }
    val stepDescription = when (currentStep) {
        1 -> "Clique para iniciar o carregamento"
        2 -> "Confira e carregue todos os itens"
        else -> "Todos os itens foram carregados"
    }
    val stepBg = when (currentStep) {
        1 -> Slate100
        2 -> BlueSoft
        else -> GreenSoft
    }
    val stepFg = when (currentStep) {
        1 -> Slate600
        2 -> Blue600
        else -> Green600
    }

    // Step 2 is the only step that gets the blue border and the HazardBar strip. The strip sits
    // inside the card, above the padded column.
    Card(
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(14.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = if (currentStep == 2) BorderStroke(2.dp, Blue600.copy(alpha = 0.35f)) else null,
        modifier = Modifier.fillMaxWidth()
    ) {
        if (currentStep == 2) HazardBar(height = 6.dp)
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Step indicator banner
            Surface(
                color = stepBg,
                shape = RoundedCornerShape(9.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Icon(stepIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = stepFg)
                    Column {
                        // The label shares stepFg with the icon, while the description always uses
                        // Slate600 whatever the step.
                        Text(stepLabel, color = stepFg, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            fontFamily = Barlow, letterSpacing = 1.sp)
                        Text(stepDescription, color = Slate600, fontSize = 11.sp, fontFamily = Barlow)
                    }
                }
            }

            // Load title + id
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(0.dp), verticalAlignment = Alignment.Bottom) {
                    Text("Carga ", color = Slate800, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        fontFamily = BarlowCondensed, letterSpacing = 0.3.sp)
                    // The id is printed after a "#", so load 42 reads "Carga #42".
                    Text("#${load.id}", color = Amber600, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        fontFamily = SplineSansMono)
                }
                Text(
                    "$orderCount pedido(s) · $totalOrderItems item(ns)",
                    color = Slate500, fontSize = 11.sp, fontFamily = SplineSansMono
                )
            }

            // Meta rows (CD / Truck)
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // The distribution centre row and the truck row each appear only when that field
                // is non-null.
                load.distribution_center?.let { dc ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.Warehouse, contentDescription = null, modifier = Modifier.size(16.dp), tint = Slate500)
                        Text(dc.name, color = Slate600, fontSize = 13.sp, fontFamily = Barlow)
                    }
                }
                load.truck?.let { truck ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.LocalShipping, contentDescription = null, modifier = Modifier.size(16.dp), tint = Slate500)
                        // With a code the line reads "code — plate", for example "T1 — ABC1234".
                        // With a null code only the plate is shown.
                        Text("${truck.code?.let { "$it — " } ?: ""}${truck.plate}",
                            color = Slate600, fontSize = 13.sp, fontFamily = SplineSansMono)
                    }
                }
            }

            // Pedidos contidos na carga
            load.items?.forEach { item ->
                item.order?.let { order ->
                    HorizontalDivider(color = PaperLine, thickness = 1.dp)
                    // Each item with a non-null order gets a divider and a box with that order's
                    // details, and a null item list in an order counts as 0 items.
                    Surface(
                        color = Slate50,
                        shape = RoundedCornerShape(9.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // The status is the raw string from the model, such as "pending" or
                            // "preparing", not the stage label shown in the banner.
                            Text("Status: ${order.status}", color = Slate600, fontSize = 12.sp, fontFamily = Barlow)
                            Text("${order.items?.size ?: 0} item(ns)", color = Slate500, fontSize = 11.sp,
                                fontFamily = SplineSansMono)
                        }
                    }
                }
            }

            // Ação principal conforme a etapa da carga
            when {
                // isActionLoading is checked first. While this card's action is in progress the
                // spinner replaces whichever button the stage would show, so that button cannot be
                // tapped again.
                isActionLoading -> {
                    Box(modifier = Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Amber600, strokeWidth = 2.5.dp)
                    }
                }
                // These conditions mirror currentStep. Step 1 shows the start button, which calls
                // onStartSeparation, and step 2 shows the finish button, which calls
                // onFinishSeparation. Step 3 matches no case and shows no button.
                allPending -> {
                    Button(
                        onClick = onStartSeparation,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Amber600),
                        modifier = Modifier.fillMaxWidth().height(54.dp)
                    ) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
                        Spacer(Modifier.width(10.dp))
                        Text(
                            "INICIAR CARREGAMENTO", color = Color.White, fontSize = 15.sp,
                            fontWeight = FontWeight.Bold, fontFamily = Barlow, letterSpacing = 1.sp
                        )
                    }
                }
                hasPreparingOrders -> {
                    Button(
                        onClick = onFinishSeparation,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Green600),
                        modifier = Modifier.fillMaxWidth().height(54.dp)
                    ) {
                        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
                        Spacer(Modifier.width(10.dp))
                        Text(
                            "CARREGAMENTO CONCLUÍDO", color = Color.White, fontSize = 15.sp,
                            fontWeight = FontWeight.Bold, fontFamily = Barlow, letterSpacing = 1.sp
                        )
                    }
                }
            }
        }
    }
}
