/*
 * Builds PendingViewModel instances for Dagger from providers for a Context, a PendingEventDao and
 * a ConnectivityMonitor. Each get() call resolves all three providers and passes their values, in
 * constructor order, to newInstance. The create overloads take either javax.inject or Dagger
 * providers, and wrap the javax.inject ones with Providers.asDaggerProvider.
 */
package com.brinorio.entregas.ui.pending;

import android.content.Context;

import com.brinorio.entregas.data.local.dao.PendingEventDao;
import com.brinorio.entregas.util.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PendingViewModel_Factory implements Factory<PendingViewModel> {
  /**
   * The factory keeps providers instead of values, so each lookup is put off until get() is
   * called.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PendingEventDao> pendingEventDaoProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  public PendingViewModel_Factory(Provider<Context> contextProvider,
      Provider<PendingEventDao> pendingEventDaoProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    this.contextProvider = contextProvider;
    this.pendingEventDaoProvider = pendingEventDaoProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public PendingViewModel get() {
    // Every call returns a new PendingViewModel. Whether the Context, the DAO and the monitor are
    // shared across calls is decided by their own bindings.
    return newInstance(contextProvider.get(), pendingEventDaoProvider.get(), connectivityMonitorProvider.get());
  }

  public static PendingViewModel_Factory create(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<PendingEventDao> pendingEventDaoProvider,
      javax.inject.Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new PendingViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(pendingEventDaoProvider), Providers.asDaggerProvider(connectivityMonitorProvider));
  }

  public static PendingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PendingEventDao> pendingEventDaoProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new PendingViewModel_Factory(contextProvider, pendingEventDaoProvider, connectivityMonitorProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the ViewModel without providers;
   * the argument order must match the constructor.
   */
  public static PendingViewModel newInstance(Context context, PendingEventDao pendingEventDao,
      ConnectivityMonitor connectivityMonitor) {
    return new PendingViewModel(context, pendingEventDao, connectivityMonitor);
  }
}
