/*
 * Shows an update prompt as a Material 3 alert dialog when the given UpdateStatus is a mandatory
 * or optional update, and draws nothing for any other status. The update response supplies the
 * advertised version, the release notes and the download URL, while the installed version comes
 * from the package manager. A mandatory update removes the dismiss button and blocks back-press
 * and outside-tap dismissal, so confirming is the only action offered. Confirming hands the URL to
 * whichever app handles a view intent.
 */
package com.brinorio.entregas.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.pm.PackageInfoCompat
import com.brinorio.entregas.data.repository.UpdateStatus

/**
 * The dialog keeps no visibility state of its own, so the caller decides when to show it and must
 * stop calling it once onDismiss fires.
 */
@Composable
fun UpdateAvailableDialog(
    status: UpdateStatus,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current

    val isMandatory = status is UpdateStatus.MandatoryUpdate

    val response = when (status) {
        is UpdateStatus.MandatoryUpdate -> status.response
        is UpdateStatus.OptionalUpdate -> status.response
        else -> return     // If no update is needed, do not display the dialog
    }

    // A null latest_version shows as a dash instead of the literal text "null".
    val versionName = response.latest_version ?: "—"
    val notes       = response.release_notes
    val apkUrl      = response.apk_url
    // Looking up the app's own package gives the installed version shown below; this lookup is not
    // remembered, so it runs again on every recomposition.
    val installed   = context.packageManager.getPackageInfo(context.packageName, 0)

    // The isMandatory check in onDismissRequest backs up DialogProperties, so stray dismiss
    // requests are ignored for mandatory updates.
    AlertDialog(
        // If the update is obligatory, it cannot be dismissed by pressing back or clicking outside
        onDismissRequest = {
            if (!isMandatory) onDismiss()
        },
        confirmButton = {
            Button(
                enabled = !apkUrl.isNullOrBlank(),
                onClick = {
                    if (apkUrl.isNullOrBlank()) return@Button
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)).apply {
                        // NEW_TASK lets startActivity succeed even when LocalContext is not an
                        // Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    try {
                        // If no installed app can open the URL, startActivity throws; the dialog
                        // then stays open and unchanged.
                        context.startActivity(intent)
                    } catch (_: Exception) {
                        // Failures to open the link are ignored
                    }
                }
            ) {
                Text("ATUALIZAR")
            }
        },
        dismissButton = if (!isMandatory) {
            {
                TextButton(onClick = onDismiss) {
                    Text("AGORA NÃO")
                }
            }
        } else null,
        title = {
            Text(
                text = if (isMandatory) "Atualização obrigatória" else "Nova versão disponível",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(PaddingValues(top = 4.dp)),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "Versão: $versionName",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // PackageInfoCompat returns the long version code on every API level, so the build
                // number also shows on older devices.
                Text(
                    text = "Você está usando ${installed.versionName} (build ${PackageInfoCompat.getLongVersionCode(installed)})",
                    style = MaterialTheme.typography.bodySmall
                )

                // The extra warning line appears only for mandatory updates.
                if (isMandatory) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "Atualização obrigatória necessária para continuar.",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // Each release note becomes one bullet line, and an empty list hides the heading
                // as well.
                if (notes.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(text = "Novidades:", fontWeight = FontWeight.SemiBold)
                    notes.forEach { line ->
                        Text(text = "• $line", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !isMandatory,
            dismissOnClickOutside = !isMandatory
        )
    )
}
