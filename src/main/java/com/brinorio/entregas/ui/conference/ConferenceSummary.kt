/*
 * Draws a padded summary block with a count line, an optional divergence chip and a progress bar.
 * All three are derived purely from the three integers passed in. Divergences only change what is
 * displayed, never the count or the progress fraction.
 */
package com.brinorio.entregas.ui.conference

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.StatusChip
import com.brinorio.entregas.ui.theme.Green600
import com.brinorio.entregas.ui.theme.PaperLine
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * Shows the checked/total count, any divergences and a progress bar. The bar stays green while
 * there is no divergence.
 */
@Composable
internal fun ColumnScope.ConferenceSummary(total: Int, checked: Int, divergences: Int) {
    Column(Modifier.padding(14.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the raw values, for example 3/4 conferidos, without clamping checked to total.
            Text(
                "$checked/$total conferidos",
                fontFamily = SplineSansMono,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Only a positive divergence count shows the chip, so zero or negative values hide it.
            if (divergences > 0) StatusChip("$divergences divergência(s)", ChipKind.BAD)
        }
        Spacer(Modifier.height(8.dp))
        // The fraction is checked divided by total, so 3 of 4 gives 0.75. A total of zero yields
        // 0f instead of dividing by zero. The lambda is remembered per total and checked pair. Any
        // divergence turns the bar red, even at full progress.
        LinearProgressIndicator(
            progress = remember<() -> Float>(total, checked) { { if (total > 0) checked.toFloat() / total else 0f } },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = if (divergences > 0) Red600 else Green600,
            trackColor = PaperLine,
        )
    }
}
