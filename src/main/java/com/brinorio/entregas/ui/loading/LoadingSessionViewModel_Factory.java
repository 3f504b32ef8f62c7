/*
 * Builds LoadingSessionViewModel instances from a DriverRepository provider held in a field. Each
 * call to get reads that provider before passing the repository to newInstance, which runs the
 * constructor. The create overloads differ only in the provider type they take, and they wrap a
 * javax.inject provider first.
 */
package com.brinorio.entregas.ui.loading;

import com.brinorio.entregas.data.repository.DriverRepository;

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
public final class LoadingSessionViewModel_Factory implements Factory<LoadingSessionViewModel> {
  private final Provider<DriverRepository> repoProvider;

  public LoadingSessionViewModel_Factory(Provider<DriverRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public LoadingSessionViewModel get() {
    // Each get builds a new view model, and which repository instance it receives depends on how
    // the provider is scoped.
    return newInstance(repoProvider.get());
  }

  public static LoadingSessionViewModel_Factory create(
      javax.inject.Provider<DriverRepository> repoProvider) {
    return new LoadingSessionViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static LoadingSessionViewModel_Factory create(Provider<DriverRepository> repoProvider) {
    return new LoadingSessionViewModel_Factory(repoProvider);
  }

  public static LoadingSessionViewModel newInstance(DriverRepository repo) {
    return new LoadingSessionViewModel(repo);
  }
}
