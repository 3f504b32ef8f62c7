/*
 * Draws one operator's row inside a card: a round avatar with the name's first letter, the name,
 * the list of allowed functions, and a chip if the operator is already attached. isSelected moves
 * the avatar and both text lines to a dark-backed palette. isAttached mutes the name and adds the
 * chip. The function keeps no state of its own. As a ColumnScope extension, it can only be called
 * from inside a Column.
 */
package com.brinorio.entregas.ui.loading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinorio.entregas.data.model.LoadingOperator
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.StatusChip
import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.BarlowCondensed
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate100
import com.brinorio.entregas.ui.theme.Slate600

@Composable
internal fun ColumnScope.OperatorCardContent(
    operator: LoadingOperator,
    isSelected: Boolean,
    isAttached: Boolean,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar com inicial
        val initial = operator.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
        // The circle is Ink when selected and Slate100 otherwise. Its letter is the name's first
        // character in uppercase, so "ana" shows "A" and an empty name shows "?".
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(if (isSelected) Ink else Slate100),
            contentAlignment = Alignment.Center
        ) {
            // The letter colour matches the circle: Amber500 on Ink when selected, Slate600 on
            // Slate100 otherwise.
            Text(
                text = initial,
                color = if (isSelected) Amber500 else Slate600,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = BarlowCondensed
            )
        }

        Spacer(Modifier.width(10.dp))

        // weight(1f) gives this column all the width left after the avatar, spacer and any chip,
        // which pushes the chip to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Attached takes precedence over selected: an attached operator's name stays Slate600
            // even when selected, and White is used only for a selected, unattached operator.
            Text(
                text = operator.name,
                color = if (isAttached) Slate600 else if (isSelected) Color.White else Ink,
                fontWeight = FontWeight.SemiBold
            )

            // Each allowed function goes through functionLabel, and the results are joined with ",
            // ". An empty list gives an empty line.
            Text(
                text = operator.allowed_functions.joinToString(", ") { functionLabel(it) },
                color = if (isSelected) Amber500 else Slate600,
                fontSize = 12.sp,
            )
        }

        // The chip appears only for attached operators and takes the space at the end of the row.
        if (isAttached) {
            StatusChip("Já anexado", ChipKind.NEUTRAL)
        }
    }
}
