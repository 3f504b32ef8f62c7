/*
 * Holds the login form state and runs sign-in through AuthRepository, ending in either the
 * caller's success callback or a Portuguese error message. The screen writes the fields through
 * the change handlers and then calls login. _state is only ever replaced with copies. On creation,
 * the e-mail is filled once from the repository's saved value.
 */
package com.brinorio.entregas.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import retrofit2.HttpException

data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
)

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /** True while a token is stored; NavGraph starts at check-in and redirects to login on it. */
    val isLoggedIn: Flow<Boolean> = authRepository.isLoggedIn

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    init {
        // Prefills the e-mail of the last successful login, unless the user typed one already.
        viewModelScope.launch {
            // firstOrNull takes a single value and stops collecting, so later changes to the saved
            // e-mail never overwrite the field.
            val saved = authRepository.savedEmail.firstOrNull()
            // The blank check lets anything the user typed before the saved value arrived take
            // precedence.
            if (saved != null && _state.value.email.isBlank()) _state.value = _state.value.copy(email = saved)
        }
    }

    fun onEmailChange(email: String) { _state.value = _state.value.copy(email = email.trim(), error = null) }
    fun onPasswordChange(password: String) { _state.value = _state.value.copy(password = password, error = null) }

    fun login(onSuccess: () -> Unit) {
        val s = _state.value
        // Ignores repeated taps while a request is in flight.
        if (s.isLoading) return
        // isBlank treats whitespace as empty, so a password of "   " gets the same message as no
        // password.
        if (s.email.isBlank() || s.password.isBlank()) {
            _state.value = s.copy(error = "Informe e-mail e senha.")
            return
        }
        _state.value = s.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // Sends the snapshot s, taken before isLoading was set.
            authRepository.login(s.email, s.password)
                .onSuccess {
                    // The password is cleared before onSuccess runs, so it does not remain in
                    // state after navigation.
                    _state.value = _state.value.copy(isLoading = false, password = "")
                    onSuccess()
                }
                .onFailure { e ->
                    val message = when {
                        // Only 401 and 422 mean wrong credentials; any other HTTP code falls
                        // through to the generic message that includes the exception text.
                        e is HttpException && (e.code() == 401 || e.code() == 422) -> "E-mail ou senha incorretos."
                        e is java.io.IOException -> "Sem conexão com o servidor. Verifique a internet."
                        else -> "Erro ao entrar: ${e.message}"
                    }
                    _state.value = _state.value.copy(isLoading = false, error = message)
                }
        }
    }
}
