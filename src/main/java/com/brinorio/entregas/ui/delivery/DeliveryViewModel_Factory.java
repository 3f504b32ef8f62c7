/*
 * Builds DeliveryViewModel instances from a SavedStateHandle, an offline-aware repository and a
 * driver repository. The constructor only stores the providers. Get reads all three and passes
 * them to newInstance, so each call produces a new view model.
 */
package com.brinorio.entregas.ui.delivery;

import androidx.lifecycle.SavedStateHandle;

import com.brinorio.entregas.data.repository.DriverRepository;
import com.brinorio.entregas.data.repository.OfflineAwareRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DeliveryViewModel_Factory implements Factory<DeliveryViewModel> {
  /**
   * The SavedStateHandle comes through a provider like the repositories, so its value is read at
   * each get rather than fixed when the factory is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  private final Provider<DriverRepository> driverRepoProvider;

  public DeliveryViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<DriverRepository> driverRepoProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.offlineRepoProvider = offlineRepoProvider;
    this.driverRepoProvider = driverRepoProvider;
  }

  @Override
  public DeliveryViewModel get() {
    return newInstance(savedStateHandleProvider.get(), offlineRepoProvider.get(), driverRepoProvider.get());
  }

  /**
   * Adapts javax.inject providers with Providers.asDaggerProvider before storing them.
   */
  public static DeliveryViewModel_Factory create(
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider,
      javax.inject.Provider<DriverRepository> driverRepoProvider) {
    return new DeliveryViewModel_Factory(Providers.asDaggerProvider(savedStateHandleProvider), Providers.asDaggerProvider(offlineRepoProvider), Providers.asDaggerProvider(driverRepoProvider));
  }

  public static DeliveryViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<DriverRepository> driverRepoProvider) {
    return new DeliveryViewModel_Factory(savedStateHandleProvider, offlineRepoProvider, driverRepoProvider);
  }

  /**
   * Parameter order follows the DeliveryViewModel constructor; swapping the two repository
   * arguments would not compile, since their types differ.
   */
  public static DeliveryViewModel newInstance(SavedStateHandle savedStateHandle,
      OfflineAwareRepository offlineRepo, DriverRepository driverRepo) {
    return new DeliveryViewModel(savedStateHandle, offlineRepo, driverRepo);
  }
}
