/*
 * Shows the delivery flow for one stop in two phases, chosen by the view model's alreadyArrived
 * flag. Before arrival there is a card with the customer, the address, a distance warning and an
 * arrival button. After arrival the screen offers proof photos, notes, a confirmation button and a
 * not-delivered form. Photos are taken by the camera into temporary cache files, reached through a
 * FileProvider URI, and then handed to the view model, which owns the photo list the row renders.
 * The screen only reads state and forwards user actions; onDelivered is never called here but
 * passed on to deliver and NotDeliveredForm.
 */
package com.brinorio.entregas.ui.delivery

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Place
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import android.graphics.BitmapFactory
import android.location.LocationManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.checkin.SectionHeader
import com.brinorio.entregas.ui.theme.CommandTopBar
import com.brinorio.entregas.ui.checkin.SubmitButton
import com.brinorio.entregas.ui.permissions.PermissionHelper
import com.brinorio.entregas.ui.theme.BlueSoft
import com.brinorio.entregas.ui.theme.Blue600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.Slate800
import com.brinorio.entregas.ui.theme.WarnAmber
import com.brinorio.entregas.ui.theme.Green600
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.RedSoft
import com.brinorio.entregas.ui.theme.WarnSoft
import java.io.File

/**
 * Entry composable for stop stopId; the view model comes from Hilt by default, so tests or
 * previews can pass their own instance.
 */
@Composable
fun DeliveryScreen(
    stopId: Int,
    onDelivered: () -> Unit,
    onBack: () -> Unit,
    viewModel: DeliveryViewModel = hiltViewModel()
) {
    // The State object itself is kept so children can receive it and read state.value in their own
    // scope, while this function reads it through the delegate below.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    val context = LocalContext.current
    // The pending capture target is kept in saved state so the result callback can still read it
    // after the camera returns, also when the activity was recreated meanwhile.
    var tempPhotoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var tempPhotoFile by rememberSaveable { mutableStateOf<File?>(null) }

    // TakePicture reports only a Boolean, so the file and URI saved before launch are the only way
    // to know where the image was written.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && tempPhotoFile != null && tempPhotoUri != null) {
            // The photo reaches the view model only when the camera reports success and both saved
            // targets are still set; on cancel nothing is added.
            viewModel.addPhoto(tempPhotoFile!!, tempPhotoUri!!)
        }
    }

    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Entrega",
                subtitle = "PARADA #$stopId",
                navIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavClick = onBack,
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp)
                .padding(bottom = 16.dp)
                .imePadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(4.dp))

            // The error banner sits above both phases, so a failed arrival or a failed delivery
            // shows in the same place.
            state.errorMessage?.let { ErrorBanner(it) }

            // Until arrival only the card is shown. Photo, notes and delivery controls appear only
            // once alreadyArrived is true.
            if (!state.alreadyArrived) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    DeliveryCardContent(viewModel, stateDelegate)
                }
            } else {
                // Registrar entrega
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = BlueSoft
                ) {
                    Text(
                        "Registrar entrega: tire as fotos do comprovante e confirme.",
                        modifier = Modifier.padding(12.dp), color = Blue600, fontSize = 14.sp, fontFamily = Barlow,
                    )
                }

                // The count in the header follows photoUris, so it changes as soon as the view
                // model adds or removes a photo.
                SectionHeader(Icons.Default.CameraAlt, "Fotos da Entrega (${state.photoUris.size})")
                if (state.photoUris.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Items are placed by position only; each item gets the whole list and its
                        // index, and removal is also by index, so later photos shift down one
                        // place after a removal.
                        itemsIndexed(state.photoUris) { index, _ ->
                            DeliveryPhotoItem(state.photoUris, index, viewModel)
                        }
                    }
                }

                // The temp file is created and both targets are stored before launch, so the
                // result callback can find them. createTempFile gives a unique name such as
                // delivery_123.jpg in cacheDir, and the authority must match the FileProvider
                // declared by the app, or getUriForFile throws.
                OutlinedButton(
                    onClick = {
                        val file = File.createTempFile("delivery_", ".jpg", context.cacheDir)
                        tempPhotoFile = file
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                        tempPhotoUri = uri
                        cameraLauncher.launch(uri)
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Icon(Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("TIRAR FOTO", fontWeight = FontWeight.Bold)
                }

                OutlinedTextField(
                    value = state.notes,
                    onValueChange = { viewModel.onNotesChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Observações") },
                    leadingIcon = { Icon(Icons.Default.Notes, contentDescription = null) },
                    maxLines = 3,
                )

                // Shown only while the view model holds a warning; the non-null check makes the !!
                // below hold.
                if (state.warning != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = WarnSoft
                    ) {
                        GeoWarningText(state.warning!!)
                    }
                }

                // Confirmation needs at least one photo and no request in flight; with zero
                // photos, or while isLoading is true, the button stays disabled.
                Button(
                    onClick = { viewModel.deliver(onDelivered) },
                    enabled = !state.isLoading && state.photoUris.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Green600)
                ) {
                    DeliveryButtonText(state)
                }

                // Plain remember inside the arrived branch, so the toggle starts closed again each
                // time this branch enters composition and is not kept across activity recreation.
                var showNotDelivered by remember { mutableStateOf(false) }

                // Toggle nao-entregue
                OutlinedButton(
                    onClick = { showNotDelivered = !showNotDelivered },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Red600),
                    border = BorderStroke(1.dp, Red600)
                ) {
                    NotDeliveredButtonText(showNotDelivered)
                }

                if (showNotDelivered) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = RedSoft
                    ) {
                        // The form gets the same onDelivered callback, so a not-delivered outcome
                        // also leaves the screen through it.
                        NotDeliveredForm(viewModel, onDelivered, stateDelegate)
                    }
                }

                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Before arrival: the stop's customer and address, the distance warning, and "CHEGUEI NO CLIENTE",
 * which registers the arrival (online, or queued when offline).
 */
@Composable
private fun DeliveryCardContent(viewModel: DeliveryViewModel, state: State<DeliveryUiState>) {
    // Stop details come from a separate stop flow, which is null until loaded; the texts below
    // fall back while it is null.
    val stop by viewModel.stop.collectAsState()
    val context = LocalContext.current
    // The distance check uses the device's last known GPS fix, when location may be read.
    LaunchedEffect(stop) {
        // The effect restarts whenever stop changes and does nothing until it is loaded.
        val s = stop ?: return@LaunchedEffect
        if (PermissionHelper.hasForegroundLocation(context)) {
            // Either a missing LocationManager or a missing last GPS fix skips the check, so no
            // warning is produced rather than an error.
            context.getSystemService(LocationManager::class.java)?.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let {
                viewModel.checkProximity(it.latitude, it.longitude, s.lat, s.lng)
            }
        }
    }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Name falls back to the stop id from UI state, for example "Parada #42" while the order
        // or its customer_name is missing.
        Text(stop?.order?.customer_name ?: "Parada #${state.value.stopId}", color = Slate800, fontSize = 20.sp, fontFamily = BarlowCondensed, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Place, contentDescription = null, tint = Slate500, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            // Address prefers the stop's own address, then the order's delivery_address, then a
            // dash.
            Text(stop?.address ?: stop?.order?.delivery_address ?: "—", color = Slate500, fontSize = 14.sp, fontFamily = Barlow)
        }
        state.value.warning?.let { GeoWarningText(it) }
        // The same isLoading flag drives the spinner here and the delivery button after arrival.
        SubmitButton("CHEGUEI NO CLIENTE", loading = state.value.isLoading, onClick = viewModel::arrive)
    }
}

/** A taken photo, with a button that removes it from the delivery. */
@Composable
private fun DeliveryPhotoItem(uris: List<Uri>, index: Int, viewModel: DeliveryViewModel) {
    val context = LocalContext.current
    val uri = uris[index]
    // Decoding is cached per URI; inSampleSize 8 reads every eighth pixel in each direction, so a
    // 4000×3000 photo becomes a 500×375 thumbnail. Any exception, or a null stream, yields null
    // and the text placeholder is shown instead.
    val bitmap = remember(uri) {
        runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = 8 })
            }
        }.getOrNull()
    }
    // The grey background stays visible behind the placeholder text when decoding fails.
    Box(Modifier.size(96.dp).background(Slate500, RoundedCornerShape(10.dp))) {
        if (bitmap != null) {
            Image(bitmap.asImageBitmap(), contentDescription = "Foto ${index + 1}", contentScale = ContentScale.Crop, modifier = Modifier.size(96.dp))
        } else {
            Text("Foto ${index + 1}", color = Color.White, modifier = Modifier.align(Alignment.Center))
        }
        // Removes by the index this item was built with, matching the order of photoUris.
        IconButton(onClick = { viewModel.removePhoto(index) }, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
            Icon(Icons.Default.Close, contentDescription = "Remover foto ${index + 1}", tint = Color.White)
        }
    }
}

/**
 * Amber warning text, reused inside the pre-arrival card and inside the warning surface after
 * arrival.
 */
@Composable
private fun GeoWarningText(text: String) {
    Text(text, modifier = Modifier.padding(10.dp), color = WarnAmber, fontSize = 13.sp, fontFamily = Barlow, fontWeight = FontWeight.SemiBold)
}

/**
 * Declared on RowScope because it is called inside Button content; while loading a small white
 * spinner replaces the label, so the button keeps its size.
 */
@Composable
private fun RowScope.DeliveryButtonText(state: DeliveryUiState) {
    if (state.isLoading) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
    else Text("CONFIRMAR ENTREGA", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
}

/**
 * Label flips with the toggle so the same button both opens and closes the not-delivered form.
 */
@Composable
private fun NotDeliveredButtonText(show: Boolean) {
    Text(if (show) "FECHAR NÃO ENTREGA" else "NÃO FOI POSSÍVEL ENTREGAR", fontWeight = FontWeight.Bold)
}
