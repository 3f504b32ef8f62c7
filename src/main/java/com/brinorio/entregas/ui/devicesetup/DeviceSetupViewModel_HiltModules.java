/*
 * Registers DeviceSetupViewModel in two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps that key to the injected instance typed as ViewModel, and KeyModule puts true
 * under the same key, so a lookup by class finds both entries.
 */
package com.brinorio.entregas.ui.devicesetup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceSetupViewModel_HiltModules {
  private DeviceSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceSetupViewModel.class)
    public abstract ViewModel binds(DeviceSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeviceSetupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
