/*
 * Implements the TrailSyncWorker assisted factory by forwarding each create call to a
 * TrailSyncWorker_Factory, which adds the worker's other dependencies. Both static methods wrap
 * one new instance in a provider that returns that single object every time.
 */
package com.brinorio.entregas.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TrailSyncWorker_AssistedFactory_Impl implements TrailSyncWorker_AssistedFactory {
  private final TrailSyncWorker_Factory delegateFactory;

  TrailSyncWorker_AssistedFactory_Impl(TrailSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TrailSyncWorker create(Context context, WorkerParameters workerParams) {
    // The caller supplies only Context and WorkerParameters; the delegate resolves the repository
    // and DAO.
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<TrailSyncWorker_AssistedFactory> create(
      TrailSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TrailSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Mirrors create but returns Dagger's internal Provider type.
   */
  public static dagger.internal.Provider<TrailSyncWorker_AssistedFactory> createFactoryProvider(
      TrailSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TrailSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
