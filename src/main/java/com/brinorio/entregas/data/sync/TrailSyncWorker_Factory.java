/*
 * Builds TrailSyncWorker instances from a Context and WorkerParameters passed with each call, plus
 * a LocationRepository and a TrailPointDao drawn from stored providers each time get runs. The
 * static create overloads differ only in the provider type they accept. newInstance is the direct
 * constructor call that get relies on.
 */
package com.brinorio.entregas.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.brinorio.entregas.data.local.dao.TrailPointDao;
import com.brinorio.entregas.data.repository.LocationRepository;

import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TrailSyncWorker_Factory {
  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<TrailPointDao> trailPointDaoProvider;

  public TrailSyncWorker_Factory(Provider<LocationRepository> locationRepositoryProvider,
      Provider<TrailPointDao> trailPointDaoProvider) {
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.trailPointDaoProvider = trailPointDaoProvider;
  }

  public TrailSyncWorker get(Context context, WorkerParameters workerParams) {
    // Both providers are queried again on every call, repository first, then DAO.
    return newInstance(context, workerParams, locationRepositoryProvider.get(), trailPointDaoProvider.get());
  }

  public static TrailSyncWorker_Factory create(
      javax.inject.Provider<LocationRepository> locationRepositoryProvider,
      javax.inject.Provider<TrailPointDao> trailPointDaoProvider) {
    // Wraps each javax.inject provider with Providers.asDaggerProvider before storing it.
    return new TrailSyncWorker_Factory(Providers.asDaggerProvider(locationRepositoryProvider), Providers.asDaggerProvider(trailPointDaoProvider));
  }

  public static TrailSyncWorker_Factory create(
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<TrailPointDao> trailPointDaoProvider) {
    return new TrailSyncWorker_Factory(locationRepositoryProvider, trailPointDaoProvider);
  }

  // Lets a caller that already holds both dependencies skip the providers.
  public static TrailSyncWorker newInstance(Context context, WorkerParameters workerParams,
      LocationRepository locationRepository, TrailPointDao trailPointDao) {
    return new TrailSyncWorker(context, workerParams, locationRepository, trailPointDao);
  }
}
