/*
 * Holds a distribution center's id and name; its address and coordinates may be null.
 */
package com.brinorio.entregas.data.model

data class DistributionCenter(
    val id: Int,
    val name: String,
    val address: String?,
    val lat: Double?,
    val lng: Double?
)
