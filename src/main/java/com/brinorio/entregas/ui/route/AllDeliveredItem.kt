/*
 * Renders a completion card for a lazy list with a hazard stripe, a headline, an explanatory note
 * and a full-width button that asks the view model to return to the center. The card reads
 * actionLoading from the shared RouteUiState each time it composes. While that flag is true the
 * button is disabled and shows a spinner instead of its label. Because stateDelegate.value is read
 * inside this composable, the item recomposes when the flag changes.
 */
package com.brinorio.entregas.ui.route

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.HazardBar
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate500

@Composable
internal fun LazyItemScope.AllDeliveredItem(
    viewModel: RouteViewModel,
    stateDelegate: State<RouteUiState>,
) {
  Card(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(14.dp),
      colors = CardDefaults.cardColors(containerColor = Ink),
  ) {
    Column {
      // The 6dp stripe sits outside the padded inner Column, so it spans the card from edge to
      // edge.
      HazardBar(height = 6.dp)
      Column(modifier = Modifier.padding(18.dp)) {
        Text(
            text = "🎉 Todas as entregas concluídas!",
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White,
            fontFamily = BarlowCondensed,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Tudo certo? Toque para voltar ao pátio. A conferência do retorno é feita pelo conferente no sistema.",
            modifier = Modifier.padding(vertical = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = Slate500,
        )
        // The click lambda is remembered with viewModel as its key, so the same instance survives
        // recompositions and is rebuilt only when the view model changes. enabled is false while
        // actionLoading is true, which blocks further returnToCenter calls while an action is
        // loading.
        Button(
            // The return callback does nothing further here
            onClick = remember(viewModel) { { viewModel.returnToCenter { } } },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !stateDelegate.value.actionLoading,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber600),
        ) {
          // This is the same flag that drives enabled. A 20dp spinner in Ink replaces the label,
          // and the fixed 52dp height keeps the button from resizing.
          if (stateDelegate.value.actionLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Ink,
                strokeWidth = 2.dp,
            )
          } else {
            Text(
                text = "Voltar ao pátio",
                style = MaterialTheme.typography.titleSmall,
                color = Ink,
            )
          }
        }
      }
    }
  }
}
