/*
 * Builds LoadsViewModel instances for Dagger from four providers held by the factory. Each get()
 * call asks every provider for its value and passes the four results, in constructor order, to
 * newInstance, which calls the constructor directly. The static create overloads accept either
 * javax.inject or Dagger providers, and wrap the javax.inject ones so the fields always hold a
 * single provider type.
 */
package com.brinorio.entregas.ui.loads;

import com.brinorio.entregas.data.local.TokenStore;
import com.brinorio.entregas.data.local.dao.PendingEventDao;
import com.brinorio.entregas.data.repository.DriverRepository;
import com.brinorio.entregas.data.repository.OfflineAwareRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class LoadsViewModel_Factory implements Factory<LoadsViewModel> {
  /**
   * The factory stores providers rather than their values, so each dependency is resolved on every
   * get() and not once at construction.
   */
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  private final Provider<PendingEventDao> pendingEventDaoProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public LoadsViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<PendingEventDao> pendingEventDaoProvider, Provider<TokenStore> tokenStoreProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.offlineRepoProvider = offlineRepoProvider;
    this.pendingEventDaoProvider = pendingEventDaoProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public LoadsViewModel get() {
    // Every call builds a new LoadsViewModel. Whether the four dependencies are shared between
    // calls depends on the bindings behind the providers, not on this factory.
    return newInstance(driverRepositoryProvider.get(), offlineRepoProvider.get(), pendingEventDaoProvider.get(), tokenStoreProvider.get());
  }

  /**
   * Adapts each javax.inject provider through Providers.asDaggerProvider before it reaches the
   * constructor.
   */
  public static LoadsViewModel_Factory create(
      javax.inject.Provider<DriverRepository> driverRepositoryProvider,
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider,
      javax.inject.Provider<PendingEventDao> pendingEventDaoProvider,
      javax.inject.Provider<TokenStore> tokenStoreProvider) {
    return new LoadsViewModel_Factory(Providers.asDaggerProvider(driverRepositoryProvider), Providers.asDaggerProvider(offlineRepoProvider), Providers.asDaggerProvider(pendingEventDaoProvider), Providers.asDaggerProvider(tokenStoreProvider));
  }

  public static LoadsViewModel_Factory create(Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<PendingEventDao> pendingEventDaoProvider, Provider<TokenStore> tokenStoreProvider) {
    return new LoadsViewModel_Factory(driverRepositoryProvider, offlineRepoProvider, pendingEventDaoProvider, tokenStoreProvider);
  }

  /**
   * Skips the providers so callers that already hold the four dependencies can build the ViewModel
   * directly; the argument order must match the constructor.
   */
  public static LoadsViewModel newInstance(DriverRepository driverRepository,
      OfflineAwareRepository offlineRepo, PendingEventDao pendingEventDao, TokenStore tokenStore) {
    return new LoadsViewModel(driverRepository, offlineRepo, pendingEventDao, tokenStore);
  }
}
