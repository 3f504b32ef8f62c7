/*
 * Builds FinishDayViewModel instances from two providers held in fields, one for DriverRepository
 * and one for OfflineAwareRepository. Each call to get reads both providers and passes the values
 * to newInstance, which runs the constructor. The create overloads accept either javax.inject or
 * dagger.internal providers and otherwise behave alike. newInstance can also be called directly
 * when both repositories are already at hand.
 */
package com.brinorio.entregas.ui.finishday;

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
public final class FinishDayViewModel_Factory implements Factory<FinishDayViewModel> {
  private final Provider<DriverRepository> driverRepositoryProvider;

  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  public FinishDayViewModel_Factory(Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider) {
    this.driverRepositoryProvider = driverRepositoryProvider;
    this.offlineRepoProvider = offlineRepoProvider;
  }

  @Override
  public FinishDayViewModel get() {
    // Arguments go in constructor order, driver repository first and offline repository second.
    // Both are fetched on every call, so any sharing between view models depends on how each
    // provider is scoped.
    return newInstance(driverRepositoryProvider.get(), offlineRepoProvider.get());
  }

  public static FinishDayViewModel_Factory create(
      javax.inject.Provider<DriverRepository> driverRepositoryProvider,
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider) {
    // Each javax.inject provider is wrapped on its own, so both fields end up holding the
    // dagger.internal Provider type.
    return new FinishDayViewModel_Factory(Providers.asDaggerProvider(driverRepositoryProvider), Providers.asDaggerProvider(offlineRepoProvider));
  }

  public static FinishDayViewModel_Factory create(
      Provider<DriverRepository> driverRepositoryProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider) {
    return new FinishDayViewModel_Factory(driverRepositoryProvider, offlineRepoProvider);
  }

  public static FinishDayViewModel newInstance(DriverRepository driverRepository,
      OfflineAwareRepository offlineRepo) {
    return new FinishDayViewModel(driverRepository, offlineRepo);
  }
}
