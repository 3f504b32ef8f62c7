/*
 * Builds EventSyncWorker instances by combining two arguments passed with each call, a Context and
 * WorkerParameters, with six dependencies taken from stored providers: the pending-event,
 * stop-local-state and cached-data DAOs, the ApiService, the TokenStore and Gson. get asks every
 * provider for a value at the moment of the call, so each worker receives whatever those providers
 * hand out then, shared or fresh. The two static create overloads differ only in the provider type
 * they accept. newInstance is the plain constructor call that get ends in, and it can also be used
 * with values already in hand.
 */
package com.brinorio.entregas.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.brinorio.entregas.data.api.ApiService;
import com.brinorio.entregas.data.local.TokenStore;
import com.brinorio.entregas.data.local.dao.CachedDataDao;
import com.brinorio.entregas.data.local.dao.PendingEventDao;
import com.brinorio.entregas.data.local.dao.StopLocalStateDao;

import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Silences unchecked, raw-type, cast and Kotlin-internal warnings for the whole class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EventSyncWorker_Factory {
  // None of the six provider fields is read until get runs, so building this factory resolves no
  // dependency.
  private final Provider<PendingEventDao> pendingEventDaoProvider;

  private final Provider<StopLocalStateDao> stopLocalStateDaoProvider;

  private final Provider<CachedDataDao> cachedDataDaoProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<Gson> gsonProvider;

  public EventSyncWorker_Factory(Provider<PendingEventDao> pendingEventDaoProvider,
      Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      Provider<CachedDataDao> cachedDataDaoProvider, Provider<ApiService> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Gson> gsonProvider) {
    this.pendingEventDaoProvider = pendingEventDaoProvider;
    this.stopLocalStateDaoProvider = stopLocalStateDaoProvider;
    this.cachedDataDaoProvider = cachedDataDaoProvider;
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.gsonProvider = gsonProvider;
  }

  public EventSyncWorker get(Context context, WorkerParameters workerParams) {
    // Providers are queried in constructor-parameter order on every call; if any of them throws,
    // no worker is built and the exception reaches the caller.
    return newInstance(context, workerParams, pendingEventDaoProvider.get(), stopLocalStateDaoProvider.get(), cachedDataDaoProvider.get(), apiProvider.get(), tokenStoreProvider.get(), gsonProvider.get());
  }

  // Adapts plain javax.inject providers to Dagger's Provider type through
  // Providers.asDaggerProvider, then stores them through the constructor.
  public static EventSyncWorker_Factory create(
      javax.inject.Provider<PendingEventDao> pendingEventDaoProvider,
      javax.inject.Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      javax.inject.Provider<CachedDataDao> cachedDataDaoProvider,
      javax.inject.Provider<ApiService> apiProvider,
      javax.inject.Provider<TokenStore> tokenStoreProvider,
      javax.inject.Provider<Gson> gsonProvider) {
    return new EventSyncWorker_Factory(Providers.asDaggerProvider(pendingEventDaoProvider), Providers.asDaggerProvider(stopLocalStateDaoProvider), Providers.asDaggerProvider(cachedDataDaoProvider), Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(tokenStoreProvider), Providers.asDaggerProvider(gsonProvider));
  }

  // Stores Dagger providers exactly as given, with no adapting step.
  public static EventSyncWorker_Factory create(Provider<PendingEventDao> pendingEventDaoProvider,
      Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      Provider<CachedDataDao> cachedDataDaoProvider, Provider<ApiService> apiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<Gson> gsonProvider) {
    return new EventSyncWorker_Factory(pendingEventDaoProvider, stopLocalStateDaoProvider, cachedDataDaoProvider, apiProvider, tokenStoreProvider, gsonProvider);
  }

  // Builds the worker directly from resolved values, with no provider involved.
  public static EventSyncWorker newInstance(Context context, WorkerParameters workerParams,
      PendingEventDao pendingEventDao, StopLocalStateDao stopLocalStateDao,
      CachedDataDao cachedDataDao, ApiService api, TokenStore tokenStore, Gson gson) {
    return new EventSyncWorker(context, workerParams, pendingEventDao, stopLocalStateDao, cachedDataDao, api, tokenStore, gson);
  }
}
