/*
 * Declares the fixed brand palette as top-level Compose Color constants in 0xAARRGGBB form: dark
 * ink tones, the amber accent, slate and paper neutrals, and semantic hues. Theme.kt maps a subset
 * of them into the Material color scheme.
 */
package com.brinorio.entregas.ui.theme

import androidx.compose.ui.graphics.Color

/** Tinta — textos principales. */
val Ink = Color(0xFF11161D)
val Ink2 = Color(0xFF1A222C)
val Ink3 = Color(0xFF222C38)
/** Bordes/divisores translúcidos. */
val InkLine = Color(0x1AFFFFFF)

/** Acento principal. */
val Amber600 = Color(0xFFE07400)
val Amber700 = Color(0xFF8A4A00)
val Amber500 = Color(0xFFF59E0B)
val Amber100 = Color(0xFFFBE6C8)
val Amber50 = Color(0xFFFFF7EC)
/** Amarillo de seguridad. */
val HazardYellow = Color(0xFFF2B100)

val Slate800 = Color(0xFF141A21)
val Slate700 = Color(0xFF2A333D)
val Slate600 = Color(0xFF5C6772)
val Slate500 = Color(0xFF929BA6)
val Slate100 = Color(0xFFF1EDE3)
val Slate50 = Color(0xFFF1EEE7)
val PaperLine = Color(0xFFE3DDD0)

/** Semántica: éxito / en ruta. */
val Green600 = Color(0xFF1C8C4B)
/**
 * Semantic hues come in strong/soft pairs, and the scheme uses them that way, for example Red600
 * as error and RedSoft as errorContainer.
 */
val GreenSoft = Color(0xFFDBF0E2)

val Blue600 = Color(0xFF1C66DE)
val BlueSoft = Color(0xFFD9E6FC)

/** Semántica: error / bloqueo. */
val Red600 = Color(0xFFCE2F26)
val RedSoft = Color(0xFFFBDED9)

/** Semántica: pendiente / aviso. */
val WarnAmber = Color(0xFFD9810A)
val WarnSoft = Color(0xFFFBEAC9)
