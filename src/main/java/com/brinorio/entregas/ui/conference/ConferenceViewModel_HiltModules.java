/*
 * Lists ConferenceViewModel under its lazily resolved class key twice. BindsModule maps the key to
 * the view model as a ViewModel, and KeyModule maps the same key to the constant true.
 */
package com.brinorio.entregas.ui.conference;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConferenceViewModel_HiltModules {
  /**
   * Not instantiable; it only hosts the nested modules.
   */
  private ConferenceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConferenceViewModel.class)
    public abstract ViewModel binds(ConferenceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConferenceViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
