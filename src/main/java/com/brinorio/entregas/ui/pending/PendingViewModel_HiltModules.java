/*
 * Registers PendingViewModel with Hilt through two Dagger modules that share one lazy class key.
 * BindsModule adds the ViewModel itself to a map of ViewModel bindings, and KeyModule adds a true
 * entry under the same key to a map of flags.
 */
package com.brinorio.entregas.ui.pending;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PendingViewModel_HiltModules {
  private PendingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PendingViewModel.class)
    public abstract ViewModel binds(PendingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PendingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
