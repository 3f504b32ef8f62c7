/*
 * Makes SessionViewModel known to Hilt's view model lookup with two Dagger map entries under the
 * same lazy class key. KeyModule's entry holds only true and marks the class as present.
 * BindsModule's entry maps that key to the SessionViewModel instance, typed as ViewModel.
 */
package com.brinorio.entregas.ui.session;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A generated module to map @HiltViewModel.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SessionViewModel_HiltModules {
  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionViewModel.class)
    public abstract ViewModel binds(SessionViewModel viewModel);
  }

  private SessionViewModel_HiltModules() {
  }
}
