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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.brinorio.entregas.ui.theme.blueSoft
import com.brinorio.entregas.ui.theme.green600
import com.brinorio.entregas.ui.theme.red600
import com.brinorio.entregas.ui.theme.redSoft
import com.brinorio.entregas.ui.theme.warnSoft
import java.io.File

@Composable
fun DeliveryScreen(
    stopId: Int,
    onDelivered: () -> Unit,
    onBack: () -> Unit,
    viewModel: DeliveryViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // The pending capture target is kept in remembered state so the result callback can still read
    // it after the camera returns.
    var tempPhotoUri by remember { mutableStateOf<Uri?>(null) }
    var tempPhotoFile by remember { mutableStateOf<File?>(null) }

    // TakePicture writes the full image into the Uri passed to launch(). The photo is added only
    // when the capture reports success and both pending values from the same tap are still set.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && tempPhotoFile != null && tempPhotoUri != null) {
            viewModel.addPhoto(tempPhotoFile!!, tempPhotoUri!!)
        }
    }

    Scaffold(
        topBar = {
            CommandTopBar(
                title = "Entrega",
                subtitle = "PARADA #$stopId",
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                onNavigationClick = onBack,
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

            state.error?.let { ErrorBanner(it) }

            // Until arrival only the card is shown. Photo, notes and delivery controls appear only
            // once isArrived is true.
            if (!state.isArrived) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    DeliveryCardContent(viewModel, state)
                }
            } else {
                // Registrar entrega
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = blueSoft
                ) {

                }

                // The header count follows photoUris, so it updates with every added or removed
                // photo.
                SectionHeader(Icons.Default.CameraAlt, "Fotos da Entrega (${state.photoUris.size})")
                if (state.photoUris.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each item gets the whole list plus its index rather than the single Uri.
                        itemsIndexed(state.photoUris) { index, _ ->
                            DeliveryPhotoItem(state.photoUris, index, viewModel)
                        }
                    }
                }

                // Each tap makes a new temp file in cacheDir, so earlier captures are never
                // overwritten. getUriForFile throws unless the authority matches a declared
                // FileProvider whose paths cover cacheDir.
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
                }

                OutlinedTextField(
                    value = state.notes,
                    onValueChange = { viewModel.setNotes(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { },
                    leadingIcon = { },
                    maxLines = 3,
                )

                if (state.geoWarning != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = warnSoft
                    ) {
                        GeoWarningText(state.geoWarning!!)
                    }
                }

                // Delivery needs at least one photo. Disabling while isLoading keeps a second tap
                // from submitting twice.
                Button(
                    onClick = { viewModel.deliver(onDelivered) },
                    enabled = !state.isLoading && state.photoUris.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = green600)
                ) {
                    DeliveryButtonText(state)
                }

                // This flag lives inside the arrived branch, so it resets to false whenever that
                // branch leaves composition.
                var showNotDelivered by remember { mutableStateOf(false) }

                // Toggle nao-entregue
                OutlinedButton(
                    onClick = { showNotDelivered = !showNotDelivered },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = red600),
                    border = BorderStroke(1.dp, red600)
                ) {
                    NotDeliveredButtonText(showNotDelivered)
                }

                if (showNotDelivered) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = redSoft
                    ) {
                        // The not-delivered flow gets the same onDelivered callback, so both
                        // outcomes leave the screen the same way.
                        NotDeliveredWarning(viewModel, onDelivered, state)
                    }
                }

                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
