/*
 * Holds a driver's numeric id plus name, email, phone and license number, each nullable.
 */
package com.brinorio.entregas.data.model

data class ProfileDriver(
    val id: Int,
    val name: String?,
    val email: String?,
    val phone: String?,
    val license_number: String?
)
