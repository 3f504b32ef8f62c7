/*
 * Builds SessionViewModel instances for Dagger from providers of an auth repository, a token store
 * and a device repository. The providers are kept as given and read only inside get(), so every
 * get() call requests all three again and hands them to newInstance in constructor order. Both
 * create overloads yield the same factory, but the javax.inject one first wraps its providers as
 * Dagger providers.
 */
package com.brinorio.entregas.ui.session;

import com.brinorio.entregas.data.local.TokenStore;
import com.brinorio.entregas.data.repository.AuthRepository;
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
public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  public SessionViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider,
      Provider<DeviceRepository> deviceRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
  }

  @Override
  public SessionViewModel get() {
    // Providers are resolved left to right, so an exception from any provider surfaces here before
    // SessionViewModel is constructed.
    return newInstance(authRepositoryProvider.get(), tokenStoreProvider.get(), deviceRepositoryProvider.get());
  }

  public static SessionViewModel_Factory create(
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<TokenStore> tokenStoreProvider,
      javax.inject.Provider<DeviceRepository> deviceRepositoryProvider) {
    return new SessionViewModel_Factory(Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(tokenStoreProvider), Providers.asDaggerProvider(deviceRepositoryProvider));
  }

  public static SessionViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<DeviceRepository> deviceRepositoryProvider) {
    return new SessionViewModel_Factory(authRepositoryProvider, tokenStoreProvider, deviceRepositoryProvider);
  }

  public static SessionViewModel newInstance(AuthRepository authRepository, TokenStore tokenStore,
      DeviceRepository deviceRepository) {
    // Callers that already hold all three dependencies can build the view model here without going
    // through providers.
    return new SessionViewModel(authRepository, tokenStore, deviceRepository);
  }
}
