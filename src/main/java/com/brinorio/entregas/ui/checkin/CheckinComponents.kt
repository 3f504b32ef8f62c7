/*
 * Shared Compose building blocks for the check-in, finish-day and swap-truck forms. The section
 * composables pair a SectionHeader with their content. TruckPhotos places two PhotoCaptureButtons,
 * whose files are named by moment and handed back to the caller's callbacks. Only the caller's
 * flags tell each button whether a photo counts as taken; the buttons keep no record of it
 * themselves.
 */
package com.brinorio.entregas.ui.checkin

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.brinorio.entregas.ui.theme.Green600
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.RedSoft
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.Slate800
import com.brinorio.entregas.util.PhotoStorage
import java.io.File

/** A validation or server error, red on a soft red field. */
@Composable
fun ErrorBanner(message: String) {
    // The background comes before padding, so the red fill also covers the 12 dp padding around
    // the content.
    Row(
        modifier = Modifier.fillMaxWidth().background(RedSoft, RoundedCornerShape(10.dp)).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Decorative only: the message text carries the meaning for accessibility.
        Icon(Icons.Default.ErrorOutline, contentDescription = null, tint = Red600, modifier = Modifier.size(20.dp))
        Text(message, color = Red600, fontSize = 13.sp, fontFamily = Barlow, fontWeight = FontWeight.Medium)
    }
}

/** The title of a form section, with its icon. */
@Composable
fun SectionHeader(icon: ImageVector, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
        Icon(icon, contentDescription = null, tint = Amber600, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        // The title is uppercased at display time, so callers pass it in normal case.
        Text(title.uppercase(), color = Slate800, fontSize = 15.sp, fontFamily = BarlowCondensed, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
    }
}

/** A label and value line of the check-in summary card, white text on the ink card. */
@Composable
fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Icon(icon, contentDescription = null, tint = Slate500, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        // The weighted label takes the free width, which pushes the value to the right edge.
        Text(label, color = Slate500, fontSize = 13.sp, fontFamily = Barlow, modifier = Modifier.weight(1f))
        Text(value, color = Color.White, fontSize = 15.sp, fontFamily = Barlow, fontWeight = FontWeight.SemiBold)
    }
}

/** The front and rear truck photos of the check-in, finish-day and swap-truck forms; moment names the files. */
@Composable
fun TruckPhotos(frontTaken: Boolean, rearTaken: Boolean, moment: String, onFront: (File, Uri) -> Unit, onRear: (File, Uri) -> Unit) {
    // The file type joins side and moment, e.g. moment "start" gives "front_start" and
    // "rear_start".
    SectionHeader(Icons.Default.CameraAlt, "Fotos do caminhão")
    PhotoCaptureButton("Foto frontal", frontTaken, "front_$moment", onFront)
    PhotoCaptureButton("Foto traseira", rearTaken, "rear_$moment", onRear)
}

/** The fuel section of the check-in, finish-day and swap-truck forms: its fields on a white card. */
@Composable
fun FuelSection(content: @Composable ColumnScope.() -> Unit) {
    SectionHeader(Icons.Default.LocalGasStation, "Combustível")
    // The caller's ColumnScope content goes straight in as the Card's body, so its fields stack in
    // a column.
    Card(colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(12.dp), content = content)
}

/** The notes section of the check-in, finish-day and swap-truck forms. */
@Composable
fun NotesSection(value: String, onValueChange: (String) -> Unit) {
    SectionHeader(Icons.Default.Notes, "Observações")
    // Limits the field to at most three visible lines.
    OutlinedTextField(value = value, onValueChange = onValueChange, modifier = Modifier.fillMaxWidth(), maxLines = 3)
}

/**
 * Takes a truck photo with the camera app into checkin_photos/ (through the app's FileProvider) and hands
 * the file and its Uri on once the capture succeeded. Used by the check-in, finish-day and swap-truck forms.
 */
@Composable
fun PhotoCaptureButton(label: String, taken: Boolean, type: String, onCaptured: (File, Uri) -> Unit) {
    // Holds the file and Uri between launch and result, because the TakePicture callback only
    // reports success.
    val context = LocalContext.current
    var pending by remember { mutableStateOf<Pair<File, Uri>?>(null) }
    // Both success and a non-empty file are required. A capture that reports success but wrote 0
    // bytes is ignored, and the button keeps its untaken look.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        pending?.let { (file, uri) -> if (success && file.length() > 0) onCaptured(file, uri) }
    }
    // Each tap creates a new file, so a retake writes to a fresh path. The Uri authority
    // "<packageName>.fileprovider" must match the app's FileProvider.
    OutlinedButton(
        onClick = {
            val file = PhotoStorage.createCheckinPhotoFile(context, type)
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            pending = file to uri
            launcher.launch(uri)
        },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = if (taken) Green600 else Slate800),
    ) {
        // taken, which the caller supplies, switches the color, the icon and the check mark on the
        // label together.
        Icon(if (taken) Icons.Default.CheckCircle else Icons.Default.CameraAlt, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(if (taken) "$label ✓" else label, fontFamily = Barlow, fontWeight = FontWeight.SemiBold)
    }
}
