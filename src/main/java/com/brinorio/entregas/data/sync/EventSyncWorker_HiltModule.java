/*
 * Adds the EventSyncWorker assisted factory to a multibound map under the worker's fully qualified
 * class name, so a lookup by that name finds this factory.
 */
package com.brinorio.entregas.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface EventSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.brinorio.entregas.data.sync.EventSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      EventSyncWorker_AssistedFactory factory);
}
