/*
 * Builds RouteViewModel instances for Dagger from five providers: a driver repository, an
 * offline-aware repository, two DAOs and a Gson instance. The constructor only stores the
 * providers, and nothing is read from them until get() runs, so each call to get() asks every
 * provider again and passes the results, in constructor order, to newInstance. The two create
 * overloads accept either javax.inject or Dagger providers, and the javax.inject ones are wrapped
 * first. newInstance builds a view model directly from dependencies that are already in hand.
 */
package com.brinorio.entregas.ui.route;

import com.google.gson.Gson;
import com.brinorio.entregas.data.local.dao.CachedDataDao;
import com.brinorio.entregas.data.local.dao.StopLocalStateDao;
import com.brinorio.entregas.data.repository.DriverRepository;
import com.brinorio.entregas.data.repository.OfflineAwareRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RouteViewModel_Factory implements Factory<RouteViewModel> {
  // Held unresolved; get() calls it each time a view model is built, so this factory creates no
  // dependency up front.
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  private final Provider<StopLocalStateDao> stopLocalStateDaoProvider;

  private final Provider<CachedDataDao> cachedDataDaoProvider;

  private final Provider<Gson> gsonProvider;

  public RouteViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      Provider<CachedDataDao> cachedDataDaoProvider, Provider<Gson> gsonProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.offlineRepoProvider = offlineRepoProvider;
    this.stopLocalStateDaoProvider = stopLocalStateDaoProvider;
    this.cachedDataDaoProvider = cachedDataDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RouteViewModel get() {
    // Arguments follow RouteViewModel's constructor order: driver repository, offline repository,
    // stop state DAO, cached data DAO, then Gson. All five types differ, so swapping two arguments
    // fails to compile rather than passing the wrong object.
    return newInstance(driverRepositoryProvider.get(), offlineRepoProvider.get(), stopLocalStateDaoProvider.get(), cachedDataDaoProvider.get(), gsonProvider.get());
  }

  public static RouteViewModel_Factory create(
      javax.inject.Provider<DriverRepository> driverRepositoryProvider,
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider,
      javax.inject.Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      javax.inject.Provider<CachedDataDao> cachedDataDaoProvider,
      javax.inject.Provider<Gson> gsonProvider) {
    // Each javax.inject.Provider is adapted to Dagger's Provider type before it reaches the
    // constructor, so both create overloads end with the same field types.
    return new RouteViewModel_Factory(Providers.asDaggerProvider(driverRepositoryProvider), Providers.asDaggerProvider(offlineRepoProvider), Providers.asDaggerProvider(stopLocalStateDaoProvider), Providers.asDaggerProvider(cachedDataDaoProvider), Providers.asDaggerProvider(gsonProvider));
  }

  public static RouteViewModel_Factory create(
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<StopLocalStateDao> stopLocalStateDaoProvider,
      Provider<CachedDataDao> cachedDataDaoProvider, Provider<Gson> gsonProvider) {
    return new RouteViewModel_Factory(driverRepositoryProvider, offlineRepoProvider, stopLocalStateDaoProvider, cachedDataDaoProvider, gsonProvider);
  }

  public static RouteViewModel newInstance(DriverRepository driverRepository,
      OfflineAwareRepository offlineRepo, StopLocalStateDao stopLocalStateDao,
      CachedDataDao cachedDataDao, Gson gson) {
    return new RouteViewModel(driverRepository, offlineRepo, stopLocalStateDao, cachedDataDao, gson);
  }
}
