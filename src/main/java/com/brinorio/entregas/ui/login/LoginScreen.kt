/*
 * Draws the driver login form and hands all of its logic to LoginViewModel. The fields write
 * through onEmailChange and onPasswordChange, the button calls login with the caller's
 * onLoginSuccess, and the form is redrawn from the collected state. While isLoading is true, both
 * fields and the button are disabled and the button shows a spinner instead of its label, so a
 * second submit cannot start from the UI. Any error message from the view model appears as an
 * ErrorBanner between the password field and the button.
 */
package com.brinorio.entregas.ui.login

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.checkin.ErrorBanner
import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * onLoginSuccess is not called here; it is passed to login, which calls it only after the
 * repository reports success.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Every copy the view model assigns to its state redraws the form, whether from typing,
    // loading or an error.
    val state by viewModel.state.collectAsState()
    // Both fields share one colour set: white text on the dark Ink background, amber when focused
    // and slate when not.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Amber500, unfocusedBorderColor = Slate500,
        focusedLabelColor = Amber500, unfocusedLabelColor = Slate500,
    )
    Box(Modifier.fillMaxSize().background(Ink)) {
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text("ENTRAR", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold, fontFamily = BarlowCondensed, letterSpacing = 2.sp)
            Text("ACESSO DO MOTORISTA", color = Amber500, fontSize = 12.sp, fontFamily = SplineSansMono, letterSpacing = 2.sp)
            Spacer(Modifier.height(28.dp))
            // The field shows the value the view model stored, which onEmailChange has already
            // trimmed, so leading or trailing spaces disappear as they are typed.
            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = { Text("E-mail") },
                leadingIcon = { Icon(Icons.Default.Email, contentDescription = null, tint = Slate500) },
                singleLine = true,
                enabled = !state.isLoading,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                colors = fieldColors,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // PasswordVisualTransformation only masks what is drawn; state.password holds the real
            // text until a successful login clears it.
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::onPasswordChange,
                label = { Text("Senha") },
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = Slate500) },
                singleLine = true,
                enabled = !state.isLoading,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = fieldColors,
                modifier = Modifier.fillMaxWidth(),
            )
            // The banner and its spacer exist only while error is non-null, and either change
            // handler resets error, so the banner goes away on the next keystroke.
            state.error?.let {
                Spacer(Modifier.height(12.dp))
                ErrorBanner(it)
            }
            Spacer(Modifier.height(20.dp))
            Button(
                onClick = { viewModel.login(onLoginSuccess) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Amber600, contentColor = Ink),
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // The spinner takes the label's place inside the same 52dp button, so the layout
                // does not jump while a request runs.
                if (state.isLoading) CircularProgressIndicator(color = Ink, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
                else Text("ENTRAR", fontWeight = FontWeight.Bold, fontSize = 16.sp)
            }
        }
    }
}
