package com.brinorio.entregas.ui.checkin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CheckinViewModel_HiltModules {
  private CheckinViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CheckinViewModel.class)
    public abstract ViewModel binds(CheckinViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * This is a key-set entry, and its value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CheckinViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
