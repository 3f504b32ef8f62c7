/*
 * Supplies stateless Compose building blocks for the delivery screens: a full-width top bar, a
 * status chip, a diagonal caution stripe and a circular stop-sequence token. Each one draws only
 * from its parameters and shared theme values such as Ink, Amber600 and SplineSansMono. StatusChip
 * and RouteSeqToken both turn a ChipKind into colours. The chip pairs a pale fill with darker
 * text, while the token uses a solid fill with white content for every kind except NEUTRAL.
 */
package com.brinorio.entregas.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* ───────────────────────────────────────────────────────────────────────────
 * Frota primitives — "Industrial Command" kit.
 * ─────────────────────────────────────────────────────────────────────────── */

/* ─── CommandTopBar ─────────────────────────────────────────────────────── */

/**
 * Industrial app top bar: ink field, mono eyebrow, Barlow-Condensed title,
 * 3dp amber strip along the bottom edge.
 */
@Composable
fun CommandTopBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    navIcon: ImageVector? = null,
    onNavClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The white contentColor is inherited by any child that sets no colour of its own, and
    // fillMaxWidth is added to whatever modifier the caller passes.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = Ink,
        contentColor = Color.White,
    ) {
        // statusBarsPadding moves the bar content below the system status bar while the Ink
        // surface still paints behind it.
        Column(modifier = Modifier.statusBarsPadding()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .padding(start = 4.dp, top = 6.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Leading affordance — explicit nav icon (back / drawer).
                if (navIcon != null && onNavClick != null) {
                    // The nav button shows only when both the icon and the handler are given; if
                    // either is null the 8dp spacer is used instead, so the title never touches
                    // the left edge. The description is always "Menu", whatever icon is passed.
                    IconButton(
                        onClick = onNavClick,
                        content = {
                            Icon(
                                imageVector = navIcon,
                                contentDescription = "Menu",
                                tint = Color.White,
                                modifier = Modifier.size(24.dp),
                            )
                        },
                    )
                } else {
                    // This spacer stands in for the missing nav button, so the title still keeps
                    // an 8dp gap from the left edge.
                    Spacer(Modifier.width(8.dp))
                }
                // weight(1f) gives the title column all width left over by the nav slot and
                // actions, so a long title is cut with an ellipsis instead of pushing the actions
                // off screen.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = title.uppercase(),
                        color = Color.White,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = BarlowCondensed,
                        letterSpacing = 0.6.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // With no subtitle only the title line renders; the 56dp minimum row height
                    // keeps the bar from shrinking.
                    if (subtitle != null) {
                        Text(
                            text = subtitle.uppercase(),
                            color = Amber500,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = SplineSansMono,
                            letterSpacing = 1.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Actions run in RowScope and sit at the trailing end, because the weighted title
                // column has already taken the free space.
                Row(verticalAlignment = Alignment.CenterVertically, content = actions)
            }
            // Amber strip along the bottom edge.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Amber600)
            )
        }
    }
}

/* ─── Status chip ──────────────────────────────────────────────────────── */


@Composable
fun StatusChip(
    text: String,
    kind: ChipKind,
    modifier: Modifier = Modifier,
) {
    // Each kind maps to a (background, foreground) pair. The when has no else branch, so a new
    // ChipKind value will not compile until it gets a branch here.
    val (bg, fg) = when (kind) {
        ChipKind.OK -> GreenSoft to Green600
        ChipKind.GO -> BlueSoft to Blue600
        ChipKind.WARN -> WarnSoft to WarnAmber
        ChipKind.BAD -> RedSoft to Red600
        ChipKind.AMBER -> Amber100 to Amber700
        ChipKind.NEUTRAL -> Slate100 to Slate600
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = bg,
    ) {
        // The chip sizes itself to the uppercased text plus 9dp horizontal and 4dp vertical
        // padding.
        Text(
            text = text.uppercase(),
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            color = fg,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = SplineSansMono,
            letterSpacing = 0.7.sp,
        )
    }
}

/* ─── Hazard stripe accent ─────────────────────────────────────────────── *
 * The industrial caution stripe: yellow diagonals on an ink field.
 */
@Composable
fun HazardBar(
    modifier: Modifier = Modifier,
    height: Dp = 6.dp,
) {
    Canvas(modifier = modifier.fillMaxWidth().height(height)) {
        val h = size.height
        val w = size.width
        drawRect(color = Ink)
        // A stroke 11dp wide every 22dp leaves yellow and ink bands of roughly equal width.
        val band = 11.dp.toPx()
        val step = 22.dp.toPx()
        // Starting at -h and looping while x < w + h makes partial stripes cover both ends. At
        // density 1, with h=6 and w=100, strokes start at x=-6, 16, 38, 60, 82 and 104, then 126
        // stops the loop.
        var x = -h
        while (x < w + h) {
            // Each stroke rises from (x, h) to (x + h, 0), a 45° diagonal across the full bar
            // height. Butt caps end the strokes flat at those points.
            drawLine(
                color = HazardYellow,
                start = Offset(x, h),
                end = Offset(x + h, 0f),
                strokeWidth = band,
                cap = StrokeCap.Butt,
            )
            x += step
        }
    }
}

/* ─── Stop sequence token ──────────────────────────────────────────────── */

@Composable
fun RouteSeqToken(
    modifier: Modifier = Modifier,
    number: Int? = null,
    icon: ImageVector? = null,
    kind: ChipKind = ChipKind.NEUTRAL,
) {
    // Every kind except NEUTRAL is solid. For NEUTRAL the else branch yields white, but the
    // modifier below draws a white fill with a 2dp PaperLine ring instead, and the content is
    // Slate600.
    val solid = kind != ChipKind.NEUTRAL
    val bg = when (kind) {
        ChipKind.OK -> Green600
        ChipKind.GO -> Blue600
        ChipKind.BAD -> Red600
        ChipKind.WARN -> WarnAmber
        ChipKind.AMBER -> Amber600
        else -> Color.White
    }
    val fg = if (solid) Color.White else Slate600
    Box(
        modifier = modifier
            .size(38.dp)
            .clip(CircleShape)
            .let {
                if (!solid) it
                    .background(Color.White)
                    .border(2.dp, PaperLine, CircleShape)
                else it.background(bg)
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon takes precedence over the number; with neither given, the token shows "0".
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, tint = fg, modifier = Modifier.size(20.dp))
        } else {
            Text(
                text = (number ?: 0).toString(),
                color = fg,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = SplineSansMono,
            )
        }
    }
}
