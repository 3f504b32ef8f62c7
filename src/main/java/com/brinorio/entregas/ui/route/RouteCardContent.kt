/*
 * Renders a route's delivery summary inside the caller's column: a header row with the delivered
 * count over the total and a status chip, then a progress bar, then an optional info line. The
 * caller supplies the counts, the status label and the chip kind. From the Route itself, only its
 * status and its distribution center name are read here. One completed/total pair drives the large
 * numbers, the bar fraction and the choice of remaining text.
 */
package com.brinorio.entregas.ui.route

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinorio.entregas.data.model.Route
import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.Slate500
import com.brinorio.entregas.ui.theme.SplineSansMono
import com.brinorio.entregas.ui.theme.StatusChip

/** Route summary for the ink card: delivered / total, status chip, progress and what remains. */
@Composable
internal fun ColumnScope.RouteCardContent(
    totalCount: Int,
    completedCount: Int,
    route: Route,
    statusLabel: String,
    statusKind: ChipKind,
) {
    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    "ENTREGAS",
                    color = Amber500,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = SplineSansMono,
                    letterSpacing = 1.5.sp
                )
                Spacer(Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        "$completedCount",
                        color = Color.White,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = SplineSansMono
                    )
                    // In this bottom-aligned row, the 3dp bottom padding lifts the smaller 28sp
                    // total slightly relative to the 44sp delivered count.
                    Text(
                        " / $totalCount",
                        color = Slate500,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = SplineSansMono,
                        modifier = Modifier.padding(bottom = 3.dp)
                    )
                }
            }
            // Arrangement.SpaceBetween pushes the chip to the far edge, opposite the counts.
            StatusChip(statusLabel, statusKind)
        }

        Spacer(Modifier.height(13.dp))
        LinearProgressIndicator(
            progress = { if (totalCount > 0) completedCount.toFloat() / totalCount else 0f },
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = Color.White,
            trackColor = Color.White.copy(alpha = 0.12f),
        )

        Spacer(Modifier.height(9.dp))
        // If completedCount exceeds totalCount, this is negative and neither text branch below
        // matches.
        val remaining = totalCount - completedCount
        val remainingText = when {
            // The remaining count appears only while route.status equals "in_progress", in the
            // singular for exactly 1 and the plural otherwise, for example "4 ENTREGAS RESTANTES".
            remaining > 0 && route.status == "in_progress" ->
                "$remaining ${if (remaining == 1) "ENTREGA RESTANTE" else "ENTREGAS RESTANTES"}"
            // Requiring a positive total keeps a 0/0 route from being labelled as fully delivered.
            remaining == 0 && totalCount > 0 -> "TODAS AS ENTREGAS CONCLUÍDAS"
            else -> null
        }
        // A missing distribution center or a missing name drops this part.
        val dcText = route.distribution_center?.name?.let { "CD ${it.uppercase()}" }
        // The non-null parts are joined with a middle dot, for example "2 ENTREGAS RESTANTES · CD
        // NORTE"; a single part gets no separator.
        val infoLine = listOfNotNull(remainingText, dcText)
            .joinToString(" · ")
        // When both parts are null the joined string is empty, so the Text is skipped.
        if (infoLine.isNotBlank()) {
            Text(
                infoLine,
                color = if (remaining == 0 && totalCount > 0) Amber500 else Slate500,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = SplineSansMono,
                letterSpacing = 0.6.sp
            )
        }
    }
}
