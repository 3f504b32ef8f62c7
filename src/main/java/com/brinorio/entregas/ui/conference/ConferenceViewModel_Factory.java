/*
 * Builds a ConferenceViewModel from one DriverRepository. Each get reads the provider anew and
 * constructs a fresh view model through newInstance, which callers may also invoke directly.
 */
package com.brinorio.entregas.ui.conference;

import com.brinorio.entregas.data.repository.DriverRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ConferenceViewModel_Factory implements Factory<ConferenceViewModel> {
  private final Provider<DriverRepository> repoProvider;

  public ConferenceViewModel_Factory(Provider<DriverRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ConferenceViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Wraps the javax.inject provider with Providers.asDaggerProvider; the next overload takes a
   * Dagger provider as is.
   */
  public static ConferenceViewModel_Factory create(
      javax.inject.Provider<DriverRepository> repoProvider) {
    return new ConferenceViewModel_Factory(Providers.asDaggerProvider(repoProvider));
  }

  public static ConferenceViewModel_Factory create(Provider<DriverRepository> repoProvider) {
    return new ConferenceViewModel_Factory(repoProvider);
  }

  public static ConferenceViewModel newInstance(DriverRepository repo) {
    return new ConferenceViewModel(repo);
  }
}
