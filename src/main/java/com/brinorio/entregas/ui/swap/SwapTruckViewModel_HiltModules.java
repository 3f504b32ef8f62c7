/*
 * Registers SwapTruckViewModel with Hilt's view model lookup through two Dagger map contributions
 * that use one lazy class key. KeyModule contributes a constant true that marks the class as
 * present, and BindsModule maps the same key to the SwapTruckViewModel instance, exposed as a
 * ViewModel.
 */
package com.brinorio.entregas.ui.swap;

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
public final class SwapTruckViewModel_HiltModules {
  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SwapTruckViewModel.class)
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
    @LazyClassKey(SwapTruckViewModel.class)
    public abstract ViewModel binds(SwapTruckViewModel viewModel);
  }

  private SwapTruckViewModel_HiltModules() {
  }
}
