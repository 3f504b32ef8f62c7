/*
 * Names of the string entries kept in the single preferences DataStore: the session (token, user
 * name, driver id), the saved login, the device uuid, the truck bound to the device, and the
 * current check-in with its truck.
 */
package com.brinorio.entregas.di

import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Every value is stored as a String; ids are written with toString() and read with toIntOrNull().
 */
object PrefsKeys {
    val AUTH_TOKEN = stringPreferencesKey("auth_token")
    val USER_NAME = stringPreferencesKey("user_name")
    val DRIVER_ID = stringPreferencesKey("driver_id")
    val SAVED_EMAIL = stringPreferencesKey("saved_email")
    val SAVED_PASSWORD = stringPreferencesKey("saved_password")
    val DEVICE_UUID = stringPreferencesKey("device_uuid")
    val BOUND_TRUCK_ID = stringPreferencesKey("bound_truck_id")
    val BOUND_TRUCK_PLATE = stringPreferencesKey("bound_truck_plate")
    /**
     * The current check-in and current truck are stored apart from the bound truck, so they can
     * differ from it.
     */
    val CURRENT_CHECKIN_ID = stringPreferencesKey("current_checkin_id")
    val CURRENT_TRUCK_ID = stringPreferencesKey("current_truck_id")
    val CURRENT_TRUCK_PLATE = stringPreferencesKey("current_truck_plate")
}
