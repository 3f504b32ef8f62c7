/*
 * Implements the EventSyncWorker assisted factory by handing each create call to an
 * EventSyncWorker_Factory, which adds the remaining dependencies. The two static methods each wrap
 * one new instance in a provider that always returns that same object.
 */
package com.brinorio.entregas.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class EventSyncWorker_AssistedFactory_Impl implements EventSyncWorker_AssistedFactory {
  private final EventSyncWorker_Factory delegateFactory;

  EventSyncWorker_AssistedFactory_Impl(EventSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public EventSyncWorker create(Context context, WorkerParameters workerParams) {
    // Context and WorkerParameters arrive with each call, and the delegate supplies everything
    // else.
    return delegateFactory.get(context, workerParams);
  }

  public static Provider<EventSyncWorker_AssistedFactory> create(
      EventSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new EventSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same wrapping as create, but returns Dagger's own Provider type.
   */
  public static dagger.internal.Provider<EventSyncWorker_AssistedFactory> createFactoryProvider(
      EventSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new EventSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
