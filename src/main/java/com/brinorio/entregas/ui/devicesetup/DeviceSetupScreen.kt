/*
 * Shows a full-screen form that links this phone to a truck by entering a pairing code. The
 * composable reads code, isLoading and error from the view model's state and recomposes on each
 * new value. Text edits go to onCodeChange, and both the keyboard Done action and the button call
 * pair with the same onPaired callback, so either path starts the same pairing. While isLoading is
 * true, the field and the button are disabled and the button shows a spinner. A non-null error
 * shows an ErrorBanner between the field and the button.
 */
package com.brinorio.entregas.ui.devicesetup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.theme.HazardBar
import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate600
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * The screen never navigates on its own; onPaired is only handed to viewModel.pair, which decides
 * when to invoke it. The viewModel defaults to hiltViewModel(), which is scoped to the current
 * ViewModelStoreOwner, so the state survives recomposition and configuration changes, and a caller
 * can pass its own instance.
 */
@Composable
fun DeviceSetupScreen(
    onPaired: () -> Unit,
    viewModel: DeviceSetupViewModel = hiltViewModel(),
) {
    // collectAsState() without an initial value only works on a StateFlow, so the first frame
    // already has real state. Through the by delegate, every read of state below sees the latest
    // emission and triggers recomposition when it changes.
    val state by viewModel.state.collectAsState()

    // The gradient radius is in pixels, not dp, and the gradient centres on the box by default. It
    // fades from the lighter slate colour at the centre to Ink at the edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(Color(0xFF1D2630), Ink),
                    radius = 900f,
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // statusBarsPadding keeps the content below the system status bar, and the horizontal
        // padding of 32dp also limits the width of the fillMaxWidth field and button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Logo mark
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Amber600),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription marks the truck icon as decorative, so accessibility
                // services skip it.
                Icon(
                    Icons.Default.LocalShipping,
                    contentDescription = null,
                    modifier = Modifier.size(46.dp),
                    tint = Ink,
                )
            }

            Spacer(Modifier.height(16.dp))

            Text(
                "CONFIGURAR APARELHO",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = BarlowCondensed,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
                lineHeight = 34.sp,
            )
            Text(
                "VINCULAR ESTE CELULAR A UM CAMINHÃO",
                color = Amber500,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = SplineSansMono,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(6.dp))
            // The bar is fixed at 120dp wide and 6dp tall, and the clip rounds its ends to match
            // the 4dp corner shape.
            HazardBar(
                modifier = Modifier
                    .width(120.dp)
                    .clip(RoundedCornerShape(4.dp)),
                height = 6.dp,
            )

            Spacer(Modifier.height(28.dp))

            Text(
                "Digite o código de pareamento gerado no painel administrativo.",
                color = Slate600,
                fontSize = 13.sp,
                fontFamily = SplineSansMono,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(20.dp))

            // The field shows state.code and passes every edit unchanged to onCodeChange, so
            // whatever that method stores is what appears here. Disabling it during loading keeps
            // the code from changing while a pairing request is in flight.
            // KeyboardCapitalization.Characters is only a hint to the soft keyboard; it does not
            // uppercase pasted text or input from a hardware keyboard.
            OutlinedTextField(
                value = state.code,
                onValueChange = viewModel::onCodeChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isLoading,
                label = { Text("CÓDIGO DE PAREAMENTO") },
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { viewModel.pair(onPaired) }),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.White.copy(alpha = 0.5f),
                    focusedContainerColor = Color(0xFF1A232D),
                    unfocusedContainerColor = Color(0xFF1A232D),
                    disabledContainerColor = Color(0xFF1A232D),
                    cursorColor = Amber500,
                    focusedBorderColor = Amber600,
                    unfocusedBorderColor = Color(0xFF2C3744),
                    disabledBorderColor = Color(0xFF2C3744),
                    focusedLeadingIconColor = Amber500,
                    unfocusedLeadingIconColor = Amber500,
                    disabledLeadingIconColor = Amber500.copy(alpha = 0.5f),
                    focusedLabelColor = Amber500,
                    unfocusedLabelColor = Slate600,
                    disabledLabelColor = Slate600,
                ),
            )

            // The spacer sits inside let, so no extra gap is left when error is null.
            state.error?.let {
                Spacer(Modifier.height(16.dp))
                ErrorBanner(it)
            }

            Spacer(Modifier.height(20.dp))

            // This is the same call as the keyboard Done action. Disabling the button while
            // loading blocks repeat taps. The disabled colours reuse Amber600 and Ink at 0.4
            // alpha, so the button keeps its hue.
            Button(
                onClick = { viewModel.pair(onPaired) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !state.isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Amber600,
                    contentColor = Ink,
                    disabledContainerColor = Amber600.copy(alpha = 0.4f),
                    disabledContentColor = Ink.copy(alpha = 0.4f),
                ),
            ) {
                // The 24dp spinner replaces the label inside the 56dp-tall button, so the button
                // keeps its height while loading.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Ink,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        "VINCULAR",
                        fontFamily = BarlowCondensed,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        letterSpacing = 2.sp,
                    )
                }
            }

            // The weighted spacer takes all leftover height in the column. This pushes the footer
            // text toward the bottom, and with this child present, Arrangement.Center has no spare
            // space left to distribute.
            Spacer(Modifier.weight(1f))

            Text(
                "ESTE PASSO É FEITO UMA VEZ POR APARELHO",
                color = Slate600,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = SplineSansMono,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
            )
            // This fixed spacer keeps the footer 24dp above the bottom of the screen.
            Spacer(Modifier.height(24.dp))
        }
    }
}
