/*
 * Wraps content in MaterialTheme with one fixed light color scheme built from the palette and with
 * the Barlow-based typography, so composables inside BrinorioTheme read brand colors and text
 * styles through MaterialTheme.
 */
package com.brinorio.entregas.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only the listed roles are set here, and lightColorScheme fills every other role with its
 * Material defaults. onErrorContainer is the one color written inline rather than taken from the
 * palette.
 */
private val LightColorScheme = lightColorScheme(
    primary = Amber600,
    onPrimary = Color.White,
    primaryContainer = Amber100,
    onPrimaryContainer = Amber700,
    secondary = Slate700,
    onSecondary = Color.White,
    secondaryContainer = Slate100,
    onSecondaryContainer = Slate800,
    tertiary = Blue600,
    onTertiary = Color.White,
    background = Slate50,
    onBackground = Slate800,
    surface = Color.White,
    onSurface = Slate800,
    surfaceVariant = Slate100,
    onSurfaceVariant = Slate600,
    error = Red600,
    onError = Color.White,
    errorContainer = RedSoft,
    onErrorContainer = Color(0xFF991B1B),
    outline = Slate500,
    outlineVariant = PaperLine
)

/**
 * Tema principal de la app. Sin dynamic color — marca fija.
 */
@Composable
fun BrinorioTheme(content: @Composable () -> Unit) {
    // No shapes argument is passed, so MaterialTheme keeps its default shapes.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = BrinorioTypography,
        content = content
    )
}
