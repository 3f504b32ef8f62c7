/*
 * Builds ProfileViewModel instances for Dagger from providers for a DriverRepository, an
 * AuthRepository and a ConnectivityMonitor. Every get() call resolves the three providers again
 * and hands their values, in constructor order, to newInstance. The two create overloads accept
 * javax.inject or Dagger providers, and wrap the javax.inject ones with Providers.asDaggerProvider
 * so the fields hold one provider type.
 */
package com.brinorio.entregas.ui.profile;

import com.brinorio.entregas.data.repository.AuthRepository;
import com.brinorio.entregas.data.repository.DriverRepository;
import com.brinorio.entregas.util.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  public ProfileViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Each call returns a new ProfileViewModel. Whether the repositories and the monitor are
    // shared across calls depends on their own bindings.
    return newInstance(driverRepositoryProvider.get(), authRepositoryProvider.get(), connectivityMonitorProvider.get());
  }

  public static ProfileViewModel_Factory create(
      javax.inject.Provider<DriverRepository> driverRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new ProfileViewModel_Factory(Providers.asDaggerProvider(driverRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(connectivityMonitorProvider));
  }

  /**
   * Takes Dagger providers as they are, without wrapping them.
   */
  public static ProfileViewModel_Factory create(Provider<DriverRepository> driverRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider) {
    return new ProfileViewModel_Factory(driverRepositoryProvider, authRepositoryProvider, connectivityMonitorProvider);
  }

  /**
   * Builds the ViewModel directly for callers that already hold the dependencies; the argument
   * order must match the constructor.
   */
  public static ProfileViewModel newInstance(DriverRepository driverRepository,
      AuthRepository authRepository, ConnectivityMonitor connectivityMonitor) {
    return new ProfileViewModel(driverRepository, authRepository, connectivityMonitor);
  }
}
