/*
 * Declares the assisted factory that builds an EventSyncWorker from a Context and
 * WorkerParameters.
 */
package com.brinorio.entregas.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface EventSyncWorker_AssistedFactory extends WorkerAssistedFactory<EventSyncWorker> {
}
