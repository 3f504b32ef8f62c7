/*
 * Renders the expanded body of a conference order card: a divider, one ConferenceItemRow per order
 * item with that item's check state, and a button to approve the whole order. Per-item callbacks
 * are bound to each item's id before being passed down, so rows report actions without knowing
 * their own id.
 */
package com.brinorio.entregas.ui.conference

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brinorio.entregas.data.model.ConferenceOrder
import com.brinorio.entregas.data.model.ConferenceOrderItem
import com.brinorio.entregas.ui.theme.Green600
import com.brinorio.entregas.ui.theme.PaperLine

// Expanded body of an order card: item rows plus the "approve all" button while the order is pending.
@Composable
internal fun AnimatedVisibilityScope.ConferenceOrderDetails(
  order: ConferenceOrder,
  status: String,
  onApproveAll: () -> Unit,
  orderState: OrderCheckState?,
  onApproveItem: (Int) -> Unit,
  onDivergence: (Int, Double?, String?) -> Unit,
) {
  Column(
    modifier = Modifier.padding(start = 14.dp, top = 0.dp, end = 14.dp, bottom = 14.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    HorizontalDivider(color = PaperLine)
    Spacer(modifier = Modifier.height(10.dp))
    for (index in order.items.indices) {
      val item: ConferenceOrderItem = order.items[index]
      // This is null when there is no order state, or when the state has no entry for this item's
      // id. It is looked up by id, not by list position.
      val itemState: ItemCheckState? = orderState?.itemStates?.get(item.id)
      // The lambdas capture item.id, so callers get the item id rather than the loop index. The
      // divergence quantity and notes pass through unchanged, and either may be null.
      ConferenceItemRow(
        item,
        itemState,
        { onApproveItem(item.id) },
        { qty: Double?, notes: String? -> onDivergence(item.id, qty, notes) }
      )
      Spacer(modifier = Modifier.height(8.dp))
    }
    // Only an exact, case-sensitive "pending" shows the button. Any other string hides it, while
    // the item rows still render.
    if (status == "pending") {
      Spacer(modifier = Modifier.height(4.dp))
      Button(
        onClick = onApproveAll,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Green600),
        content = { Text("Aprovar tudo") }
      )
    }
  }
}
