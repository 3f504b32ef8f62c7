/*
 * Holds a user's id, name and email along with a linked driver id.
 */
package com.brinorio.entregas.data.model

data class UserInfo(
    val id: Int,
    val name: String,
    val email: String,
    val driver_id: Int
)
