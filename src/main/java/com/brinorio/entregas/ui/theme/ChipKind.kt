package com.brinorio.entregas.ui.theme

/** Tipo de chip de estado. */
enum class ChipKind { OK, GO, WARN, BAD, NEUTRAL, AMBER }
