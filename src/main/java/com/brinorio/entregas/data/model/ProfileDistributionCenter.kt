/*
 * Pairs a distribution center's numeric id with its name; neither field is nullable.
 */
package com.brinorio.entregas.data.model

data class ProfileDistributionCenter(
    val id: Int,
    val name: String
)
