/*
 * Builds SwapTruckViewModel instances for Dagger from providers of an offline-aware repository and
 * a token store. Both providers are read only when get() runs, so each call to get() fetches fresh
 * results from them and passes them to newInstance. The javax.inject create overload wraps its
 * arguments as Dagger providers, while the other passes them through unchanged.
 */
package com.brinorio.entregas.ui.swap;

import com.brinorio.entregas.data.local.TokenStore;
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
public final class SwapTruckViewModel_Factory implements Factory<SwapTruckViewModel> {
  private final Provider<OfflineAwareRepository> offlineRepoProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public SwapTruckViewModel_Factory(Provider<OfflineAwareRepository> offlineRepoProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.offlineRepoProvider = offlineRepoProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SwapTruckViewModel get() {
    return newInstance(offlineRepoProvider.get(), tokenStoreProvider.get());
  }

  public static SwapTruckViewModel_Factory create(
      javax.inject.Provider<OfflineAwareRepository> offlineRepoProvider,
      javax.inject.Provider<TokenStore> tokenStoreProvider) {
    // Wrapping keeps the fields typed as Dagger providers, whichever kind of provider the caller
    // supplied.
    return new SwapTruckViewModel_Factory(Providers.asDaggerProvider(offlineRepoProvider), Providers.asDaggerProvider(tokenStoreProvider));
  }

  public static SwapTruckViewModel_Factory create(
      Provider<OfflineAwareRepository> offlineRepoProvider, Provider<TokenStore> tokenStoreProvider) {
    return new SwapTruckViewModel_Factory(offlineRepoProvider, tokenStoreProvider);
  }

  public static SwapTruckViewModel newInstance(OfflineAwareRepository offlineRepo,
      TokenStore tokenStore) {
    return new SwapTruckViewModel(offlineRepo, tokenStore);
  }
}
