/*
 * Wraps the single truck load id sent to start a loading session.
 */
package com.brinorio.entregas.data.model

data class StartLoadingSessionRequest(val truck_load_id: Int)
