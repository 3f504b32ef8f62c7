/*
 * Shows the sync events still waiting in the queue and those that failed permanently, and sends
 * user actions back to the view model: sync now, reactivate, replace photos and clear the message.
 * PendingScreen reads one state flow and picks one of three views: a spinner, an empty-state
 * message, or a lazy list with the storage banner, the failed section and then the pending
 * section. Photo replacement runs through the system camera. A temporary cache file is exposed
 * through FileProvider, and the camera callback passes the file to replacePhotos only when the
 * capture succeeded. The cards, labels, time text and banner thresholds come from stateless
 * composables and pure helpers.
 */
package com.brinorio.entregas.ui.pending

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.theme.StatusChip
import com.brinorio.entregas.ui.theme.Amber100
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Amber700
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.RedSoft
import com.brinorio.entregas.ui.theme.Slate50
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.SplineSansMono
import com.brinorio.entregas.ui.theme.WarnAmber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Threshold in bytes (150 × 1024 × 1024 = 157,286,400). Below it StorageBanner draws nothing.
 */
private const val STORAGE_WARN_BYTES: Long = 150L * 1024 * 1024
/**
 * Threshold in bytes (200 × 1024 × 1024 = 209,715,200). At or above it the banner switches to red
 * colours and the longer text.
 */
private const val STORAGE_CRITICAL_BYTES: Long = 200L * 1024 * 1024

// ── Screen ────────────────────────────────────────────────────────────────────

/**
 * Lists pending and permanently failed sync events, with a storage-usage banner.
 */
@Composable
fun PendingScreen(
    onBack: () -> Unit,
    viewModel: PendingViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message, so the effect restarts whenever the text changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is the message cleared.
    // A new message that arrives meanwhile cancels this run and starts its own.
    LaunchedEffect(state.message) {
        state.message?.let { msg ->
            snackbar.showSnackbar(msg)
            viewModel.clearMessage()
        }
    }

    // ── Camera for failed event photo replacement ──────────────────────────
    // Saved state: the target outlives an activity recreated while the camera is open.
    var photoTargetEventId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Uri is Parcelable and java.io.File is Serializable, so the default saver can keep both
    // across recreation.
    var photoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var photoFile by rememberSaveable { mutableStateOf<File?>(null) }

    // TakePicture reports a Boolean result. The photo goes to replacePhotos only with a success
    // flag, a remembered target and a file that exists and is non-empty. The file starts at zero
    // bytes, so a capture that wrote nothing is dropped. All three saved values are reset whatever
    // the outcome, so a cancelled capture leaves no stale target.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { ok ->
            val eventId = photoTargetEventId
            val file = photoFile
            if (ok && eventId != null && file != null && file.exists() && file.length() > 0) {
                viewModel.replacePhotos(eventId, listOf(file))
            }
            photoTargetEventId = null
            photoUri = null
            photoFile = null
        },
    )

    // The "Sincronizar" action calls retryNow, which is separate from the per-event reactivate
    // used by the card buttons.
    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Pendências",
                onNavClick = onBack,
                navIcon = Icons.Default.ArrowBack,
                actions = {
                    TextButton(onClick = { viewModel.retryNow() }) {
                        Text("Sincronizar")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbar) },
        containerColor = Slate50,
    ) { padding ->
        if (state.isLoading) {
            // While loading, only the spinner is drawn.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Amber600)
            }
            // Leaves the content lambda early, so the empty state and the list are not composed in
            // the same frame.
            return@Scaffold
        }

        // The empty state appears only when both lists are empty. If either has items, the list
        // below is shown.
        if (state.pending.isEmpty() && state.failedPermanent.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    StatusChip(text = "Tudo sincronizado", kind = ChipKind.OK)
                    Text(
                        "Nenhuma pendência no momento",
                        color = Slate600,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            return@Scaffold
        }

        // Item order is fixed: banner first, then permanent failures, then the queue.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp, 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // ── Storage warning banner ──────────────────────────────────────
            item {
                // This item is always added, but StorageBanner emits nothing below
                // STORAGE_WARN_BYTES, so it usually takes no space.
                StorageBanner(state.storageBytes)
            }

            // ── Failed permanent section ────────────────────────────────────
            if (state.failedPermanent.isNotEmpty()) {
                item {
                    PendingSectionHeader("Falharam permanentemente", Red600)
                }
                // Keying by id keeps each card's identity stable as events move between lists or
                // disappear.
                items(state.failedPermanent, key = { it.id }) { event ->
                    FailedCard(
                        event = event,
                        onRetry = { viewModel.reactivate(event.id) },
                        onReplacePhoto = if (canReplacePhoto(event)) {
                            {
                                // Each tap creates a fresh empty temp file. The target id, URI and
                                // file are stored before launching, so the result callback can
                                // read them even after the activity is recreated.
                                val file = createPhotoFile(context)
                                photoTargetEventId = event.id
                                // The authority is the package name plus ".fileprovider".
                                // FileProvider.getUriForFile throws IllegalArgumentException if no
                                // provider with that authority covers the cache directory.
                                photoUri = FileProvider.getUriForFile(
                                    context, "${context.packageName}.fileprovider", file,
                                )
                                photoFile = file
                                // photoUri was assigned just above, so the non-null assertion
                                // holds here.
                                cameraLauncher.launch(photoUri!!)
                            }
                        } else {
                            // A null callback tells FailedCard to hide the "Repor foto" button for
                            // this event.
                            null
                        },
                    )
                }
            }

            // ── Pending section ─────────────────────────────────────────────
            if (state.pending.isNotEmpty()) {
                item {
                    PendingSectionHeader("Na fila de sincronização", Amber600)
                }
                // Pending items also use reactivate as their retry action.
                items(state.pending, key = { it.id }) { event ->
                    PendingCard(
                        event = event,
                        isOnline = state.isOnline,
                        onRetry = { viewModel.reactivate(event.id) },
                    )
                }
            }
        }

    }
}

// ── Sub-composables ───────────────────────────────────────────────────────────

@Composable
private fun PendingSectionHeader(label: String, color: Color) {
    // Section headers are always shown in upper case, in the colour of their section.
    Text(
        label.uppercase(),
        fontFamily = BarlowCondensed, fontSize = 16.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 0.6.sp,
        color = color,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}

// Photo replacement is offered for missing-photo errors and for event types that carry photos.
internal fun canReplacePhoto(event: PendingEventEntity): Boolean {
    // Matching is case-insensitive, so a lastError of "PHOTO_PATH MISSING" returns true. A null
    // lastError makes each check false through the "== true" comparison. If neither error text
    // matches, the event type decides: "deliver_stop" and "not_delivered" qualify whatever the
    // error.
    if (event.lastError?.contains("Foto persistida não encontrada", ignoreCase = true) == true ||
        event.lastError?.contains("photo_path missing", ignoreCase = true) == true) return true
    return event.eventType in setOf("deliver_stop", "not_delivered")
}

/**
 * createTempFile adds its own unique part between the prefix and ".jpg", so two taps in the same
 * millisecond still get different files. The file is created empty in the app's cache directory.
 */
internal fun createPhotoFile(context: Context): File =
    File.createTempFile("retry_${System.currentTimeMillis()}_", ".jpg", context.cacheDir)

// ── Card: pending (waiting / syncing) ─────────────────────────────────────────

@Composable
internal fun PendingCard(
    event: PendingEventEntity,
    isOnline: Boolean,
    onRetry: () -> Unit,
) {
    // Card for a queued or syncing event. Its text and buttons depend on the network flag and on
    // the attempt count.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Amber100),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            Modifier.padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Type + timestamp row
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Known event types get a Portuguese label; unknown types show their raw type
                // string.
                Text(
                    labelFor(event.eventType),
                    fontFamily = Barlow, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    color = Amber700,
                )
                // occurredAt is treated as epoch milliseconds.
                Text(
                    formatTime(event.occurredAt),
                    fontFamily = SplineSansMono, fontSize = 11.sp, fontWeight = FontWeight.Normal,
                    color = Amber700,
                )
            }

            // Status description
            Text(
                statusLabel(event, isOnline),
                fontFamily = Barlow, fontSize = 13.sp,
                color = Amber700,
            )

            // Error text if any
            if (isOnline && event.attempts > 0 && event.lastError != null) {
                // The error is shown only when online, after at least one attempt, and with a
                // stored error. Offline, the status line alone says the event is waiting for
                // internet.
                Text(
                    event.lastError,
                    color = Amber700,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Retry button (outlined amber)
            if (event.attempts > 0 || isOnline) {
                // The retry button appears when online or after at least one attempt. An offline
                // event that was never tried shows no button.
                Spacer(Modifier.height(4.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedButton(
                        onClick = onRetry,
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(14.dp, 8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Amber700,
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            brush = SolidColor(WarnAmber),
                        ),
                    ) {
                        Text(
                            "Tentar novamente",
                            fontFamily = Barlow, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Branch order decides the label. SYNCING wins even when offline, and offline wins over the
 * attempt count. For example, an online event with 3 attempts that is not syncing gives "Tentando
 * novamente (3/5)". The "/5" is literal text and is not read from the event.
 */
fun statusLabel(event: PendingEventEntity, isOnline: Boolean): String = when {
    event.status == "SYNCING" -> "Sincronizando…"
    !isOnline                 -> "Aguardando internet"
    event.attempts > 0        -> "Tentando novamente (${event.attempts}/5)"
    else                      -> "Na fila para envio"
}

// ── Card: failed permanent ────────────────────────────────────────────────────

@Composable
internal fun FailedCard(
    event: PendingEventEntity,
    onRetry: () -> Unit,
    onReplacePhoto: (() -> Unit)?,
) {
    // Card for an event that failed permanently. It always shows the manual-action title and the
    // retry button, plus the photo button when a callback is given.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = RedSoft),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            Modifier.padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Type + timestamp
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    labelFor(event.eventType),
                    fontFamily = Barlow, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    color = Red600,
                )
                Text(
                    formatTime(event.occurredAt),
                    fontFamily = SplineSansMono, fontSize = 11.sp, fontWeight = FontWeight.Normal,
                    color = Red600,
                )
            }

            // "Necessita ação manual" title
            Text(
                "Necessita ação manual",
                fontFamily = Barlow, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                color = Red600,
            )

            // Error detail
            if (event.lastError != null) {
                // The error text is drawn at 80% alpha so it reads as secondary to the red title.
                Text(
                    event.lastError,
                    color = Red600.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(6.dp))

            // Action buttons row
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // The photo button is shown only when the screen passed a callback, that is, when
                // canReplacePhoto accepted the event.
                if (onReplacePhoto != null) {
                    OutlinedButton(
                        onClick = onReplacePhoto,
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(14.dp, 9.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Red600,
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(
                            brush = SolidColor(Red600),
                        ),
                    ) {
                        Text(
                            "Repor foto",
                            fontFamily = Barlow, fontWeight = FontWeight.Bold, fontSize = 12.sp,
                        )
                    }
                }
                // Re-attempt sync for this failed event.
                Button(
                    onClick = onRetry,
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(16.dp, 9.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Red600, contentColor = Color.White,
                    ),
                ) {
                    // The "Retry" button calls the onRetry passed in, which the screen wires to
                    // reactivate for this event's id.
                    Text("Retry", fontFamily = Barlow, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

private fun labelFor(type: String): String = when (type) {
    "start_route"       -> "Início de rota"
    "return_to_center"  -> "Retorno ao CD"
    "not_delivered"     -> "Não entrega"
    "arrive_stop"       -> "Chegada na parada"
    "arrived_at_center" -> "Chegada ao CD"
    "deliver_stop"      -> "Entrega"
    "store_checkin"     -> "Checkin"
    "finish_day"        -> "Fim do dia"
    else                -> type
}

/**
 * The pattern has no year and uses the default locale and time zone. For example, 14:07 on 5 March
 * local time gives "05/03 14:07". A new formatter is built on each call.
 */
private fun formatTime(epochMs: Long): String {
    val fmt = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
    return fmt.format(Date(epochMs))
}

// ── Storage warning banner ─────────────────────────────────────────────────────

@Composable
internal fun StorageBanner(bytes: Long) {
    // Returning before any UI call means nothing at all is composed below the warning threshold.
    if (bytes < STORAGE_WARN_BYTES) return

    val critical = bytes >= STORAGE_CRITICAL_BYTES
    // Integer division truncates. For example, 180,000,000 bytes / 1,048,576 = 171.66, shown as
    // "171 MB".
    val label = if (bytes >= 1_048_576L) "${bytes / 1_048_576L} MB" else "${bytes / 1024} KB"
    val bg = if (critical) RedSoft  else Amber100
    val fg = if (critical) Red600   else Amber700

    // Only the critical level adds the request to connect to the internet so space can be freed.
    val text = if (critical)
        "Armazenamento de fotos pendentes em $label. Conecte-se à internet o quanto antes para liberar espaço."
    else
        "Armazenamento de fotos pendentes em $label."

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = bg),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The icon is decorative. With a null contentDescription, accessibility services skip
            // it and read the text beside it instead.
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = fg,
                modifier = Modifier.size(20.dp).padding(top = 1.dp),
            )
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    "USO DE ARMAZENAMENTO",
                    fontFamily = BarlowCondensed, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    color = fg,
                )
                Text(
                    text,
                    fontFamily = Barlow, fontSize = 13.sp, lineHeight = 18.sp,
                    color = fg,
                )
            }
        }
    }
}
