package com.brinorio.entregas.util

/**
 * Classification of a network error for UI display and queue handling.
 * [isQueueable] tells the caller whether a transparent retry later
 * could plausibly succeed.
 */
data class NetworkErrorInfo(
    val kind: NetworkErrorKind,
    val httpCode: Int? = null,
    val message: String,
    val isQueueable: Boolean,
)
