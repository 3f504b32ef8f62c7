/*
 * Registers CheckinViewModel in two maps keyed lazily by its class. BindsModule, installed in the
 * view-model component, maps the key to the view model itself. KeyModule, installed in the
 * activity-retained component, maps the same key to true, which marks the key as present in the
 * view-model key set.
 */
package com.brinorio.entregas.ui.checkin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CheckinViewModel_HiltModules {
  /**
   * Private constructor; the class only groups the two nested modules.
   */
  private CheckinViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CheckinViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CheckinViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CheckinViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
