/*
 * Builds CheckinViewModel instances from a driver repository, an offline-aware repository and an
 * auth repository. The providers are captured once at construction. Each get call reads all three
 * and passes the values to newInstance, which callers can also use directly when the dependencies
 * are already at hand.
 */
package com.brinorio.entregas.ui.checkin;

import com.brinorio.entregas.data.repository.AuthRepository;
import com.brinorio.entregas.data.repository.DriverRepository;
import com.brinorio.entregas.data.repository.OfflineAwareRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CheckinViewModel_Factory implements Factory<CheckinViewModel> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public CheckinViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.offlineRepoProvider = offlineRepoProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  /**
   * Asks every provider again on each call, so two get calls yield two distinct view models, each
   * wired with whatever the providers return then.
   */
  @Override
  public CheckinViewModel get() {
    return newInstance(driverRepositoryProvider.get(), offlineRepoProvider.get(), authRepositoryProvider.get());
  }

  /**
   * Adapts javax.inject providers through Providers.asDaggerProvider; the overload below takes
   * Dagger providers unchanged.
   */
  public static CheckinViewModel_Factory create(
      javax.inject.Provider<DriverRepository> driverRepositoryProvider,
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new CheckinViewModel_Factory(Providers.asDaggerProvider(driverRepositoryProvider), Providers.asDaggerProvider(offlineRepoProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static CheckinViewModel_Factory create(
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new CheckinViewModel_Factory(driverRepositoryProvider, offlineRepoProvider, authRepositoryProvider);
  }

  /**
   * Argument order must match the CheckinViewModel constructor: driver repository, offline
   * repository, auth repository.
   */
  public static CheckinViewModel newInstance(DriverRepository driverRepository,
      OfflineAwareRepository offlineRepo, AuthRepository authRepository) {
    return new CheckinViewModel(driverRepository, offlineRepo, authRepository);
  }
}
