/*
 * Registers LoadingSessionViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the injected instance typed as ViewModel, and KeyModule places true
 * under the same key, letting either map be looked up by class.
 */
package com.brinorio.entregas.ui.loading;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LoadingSessionViewModel_HiltModules {
  private LoadingSessionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LoadingSessionViewModel.class)
    public abstract ViewModel binds(LoadingSessionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LoadingSessionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
