/*
 * Wraps a single non-null pivot record of type LoadingSessionOperatorPivotRaw.
 */
package com.brinorio.entregas.data.model

data class AddLoadingOperatorResponse(
    val pivot: LoadingSessionOperatorPivotRaw
)
