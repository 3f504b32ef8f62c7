/*
 * Hilt singleton module that builds the app's shared infrastructure: a process-wide coroutine
 * scope, the preferences DataStore, one Gson, the Room database and the HTTP stack. The OkHttp
 * client takes the token store, DataStore and scope, and the Retrofit ApiService is built on that
 * client with the same Gson. DAOs are not scoped; each one is taken from the single database on
 * demand.
 */
package com.brinorio.entregas.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.room.Room
import com.brinorio.entregas.R
import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.api.AuthInterceptor
import com.brinorio.entregas.data.api.UnauthorizedAuthenticator
import com.brinorio.entregas.data.local.AppDatabase
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.local.dao.StopLocalStateDao
import com.brinorio.entregas.data.local.dao.TrackingEventDao
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** App-wide scope: lives as long as the process. */
    @Provides
    @Singleton
    fun provideAppScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Goes through getDataStore, so code holding only a Context and injected code get the same
     * instance.
     */
    @Provides
    @Singleton
    fun provideDataStore(@ApplicationContext context: Context): DataStore<Preferences> = context.getDataStore()

    /**
     * The same instance serves Retrofit's converter and the sync worker's payload parsing.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Migrations cover versions 1 to 5 in sequence. No destructive fallback is set, so opening a
     * database whose version has no listed path fails instead of wiping the data.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "brinorio.db")
            .addMigrations(
                AppDatabase.MIGRATION_1_2,
                AppDatabase.MIGRATION_2_3,
                AppDatabase.MIGRATION_3_4,
                AppDatabase.MIGRATION_4_5,
            )
            .build()

    /**
     * The interceptor gets lambdas, so the token and device uuid are read on every request; a
     * login or logout takes effect without rebuilding the client. Timeouts are 15 s to connect and
     * 30 s per read.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        tokenStore: TokenStore,
        dataStore: DataStore<Preferences>,
        scope: CoroutineScope,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor({ tokenStore.token.value }, { tokenStore.deviceUuid.value }))
        .authenticator(UnauthorizedAuthenticator(dataStore, scope))
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** The base URL is the setting api_base_url in res/values/strings.xml. */
    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context, client: OkHttpClient, gson: Gson): ApiService =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)

    /**
     * Unscoped: every injection asks the singleton database for its DAO.
     */
    @Provides
    fun provideCachedDataDao(db: AppDatabase): CachedDataDao = db.cachedDataDao()

    @Provides
    fun providePendingEventDao(db: AppDatabase): PendingEventDao = db.pendingEventDao()

    @Provides
    fun provideStopLocalStateDao(db: AppDatabase): StopLocalStateDao = db.stopLocalStateDao()

    @Provides
    fun provideTrackingEventDao(db: AppDatabase): TrackingEventDao = db.trackingEventDao()

    @Provides
    fun provideTrailPointDao(db: AppDatabase): TrailPointDao = db.trailPointDao()
}
