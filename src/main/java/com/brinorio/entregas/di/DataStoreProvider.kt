package com.brinorio.entregas.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore allows one instance per file: the delegate keeps it on the application context.
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "brinorio_prefs")

/** The app's single preferences DataStore, the same instance that AppModule provides. */
fun Context.getDataStore(): DataStore<Preferences> = applicationContext.appDataStore
