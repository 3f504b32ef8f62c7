/*
 * Draws one step row of a load card: an icon, then a bold label over a smaller subtitle, all
 * tinted with one foreground color. The values are fixed when the object is built, and the
 * composable invoke operator lays them out, so a caller creates an instance and calls it like a
 * function inside a composition.
 */
package com.brinorio.entregas.ui.loads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.BarlowCondensed

/**
 * The icon, color and texts are private vals, so a different step needs a new instance.
 */
internal class LoadCardStepContent(
    private val stepIcon: ImageVector,
    private val stepFg: Color,
    private val stepLabel: String,
    private val stepSubtitle: String,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so screen readers announce
            // only the label and subtitle.
            Icon(
                imageVector = stepIcon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = stepFg,
            )
            Column {
                Text(
                    text = stepLabel,
                    color = stepFg,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = BarlowCondensed,
                    letterSpacing = 0.4.sp,
                )
                // copy replaces the alpha rather than scaling it, so the subtitle is drawn at 0.75
                // alpha even when stepFg is already translucent.
                Text(
                    text = stepSubtitle,
                    color = stepFg.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                    fontFamily = Barlow,
                )
            }
        }
    }
}
