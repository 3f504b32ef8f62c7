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
import com.brinorio.entregas.ui.theme.green600
import com.brinorio.entregas.ui.theme.paperLine
import com.brinorio.entregas.ui.theme.red600
import com.brinorio.entregas.ui.theme.splineSansMono

/**
 * Shows the checked/total count, any divergences and a progress bar. The bar stays green while
 * divs is 0.
 */
private class ConferenceProgressContent(
    private val total: Int,
    private val checked: Int,
    private val divs: Int,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(
        cardScope: ColumnScope,
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "$checked/$total conferidos",
                    fontFamily = splineSansMono,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The chip appears only when at least one divergence exists; the same condition
                // turns the bar red below.
                if (divs > 0) StatusChip("$divs divergência(s)", ChipKind.BAD)
            }
            Spacer(Modifier.height(8.dp))
            // Fraction of items checked, e.g. 3 of 4 gives 0.75; a total of 0 yields 0f instead of
            // dividing by zero. Keyed on total and checked so the lambda is rebuilt only when
            // either changes.
            LinearProgressIndicator(
                progress = remember(total, checked) { { if (total > 0) checked.toFloat() / total else 0f } },
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                color = if (divs > 0) red600 else green600,
                trackColor = paperLine,
            )
        }
    }
}
