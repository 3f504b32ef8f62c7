/*
 * Builds DeviceSetupViewModel instances from a DeviceRepository provider held in a field. Each
 * call to get reads the provider and hands the repository to newInstance, which runs the
 * constructor. The two create overloads differ only in the provider type they accept.
 */
package com.brinorio.entregas.ui.devicesetup;

import com.brinorio.entregas.data.repository.DeviceRepository;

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
public final class DeviceSetupViewModel_Factory implements Factory<DeviceSetupViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public DeviceSetupViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public DeviceSetupViewModel get() {
    // The repository is fetched on every call, so whether separate view models share one
    // repository depends on how that provider is scoped.
    return newInstance(deviceRepositoryProvider.get());
  }

  public static DeviceSetupViewModel_Factory create(
      javax.inject.Provider<DeviceRepository> deviceRepositoryProvider) {
    // The javax.inject provider is adapted with Providers.asDaggerProvider so the constructor only
    // ever receives the dagger.internal Provider type.
    return new DeviceSetupViewModel_Factory(Providers.asDaggerProvider(deviceRepositoryProvider));
  }

  public static DeviceSetupViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider) {
    return new DeviceSetupViewModel_Factory(deviceRepositoryProvider);
  }

  public static DeviceSetupViewModel newInstance(DeviceRepository deviceRepository) {
    return new DeviceSetupViewModel(deviceRepository);
  }
}
