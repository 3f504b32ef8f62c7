/*
 * Supplies an OkHttpClient by pulling a TokenStore, a preferences DataStore and a CoroutineScope
 * from their providers and handing all three to AppModule's provideOkHttpClient. Nothing is cached
 * here: each get call fetches the three values again and asks the module for a new result, so
 * whether one client is reused is not decided by this class. A null client from the module makes
 * Preconditions.checkNotNullFromProvides throw instead of returning.
 */
package com.brinorio.entregas.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.brinorio.entregas.data.local.TokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<TokenStore> tokenStoreProvider,
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<CoroutineScope> scopeProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public OkHttpClient get() {
    // Values are fetched in the order token store, data store, scope, matching the module method's
    // parameters.
    return provideOkHttpClient(tokenStoreProvider.get(), dataStoreProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      javax.inject.Provider<TokenStore> tokenStoreProvider,
      javax.inject.Provider<DataStore<Preferences>> dataStoreProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    // Each javax.inject provider is adapted with Providers.asDaggerProvider before it is stored.
    return new AppModule_ProvideOkHttpClientFactory(Providers.asDaggerProvider(tokenStoreProvider), Providers.asDaggerProvider(dataStoreProvider), Providers.asDaggerProvider(scopeProvider));
  }

  public static AppModule_ProvideOkHttpClientFactory create(Provider<TokenStore> tokenStoreProvider,
      Provider<DataStore<Preferences>> dataStoreProvider, Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideOkHttpClientFactory(tokenStoreProvider, dataStoreProvider, scopeProvider);
  }

  // Static path for callers that already hold the three values and need no providers.
  public static OkHttpClient provideOkHttpClient(TokenStore tokenStore,
      DataStore<Preferences> dataStore, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(tokenStore, dataStore, scope));
  }
}
