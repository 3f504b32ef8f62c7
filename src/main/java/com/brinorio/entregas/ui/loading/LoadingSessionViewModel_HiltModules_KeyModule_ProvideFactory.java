/*
 * Supplies the Boolean that KeyModule contributes for LoadingSessionViewModel. get boxes the
 * static provide result, which forwards to KeyModule.provide and is therefore always true for this
 * key.
 */
package com.brinorio.entregas.ui.loading;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class LoadingSessionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LoadingSessionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Because the factory keeps no state, one instance is shared, created on the first access to
    // InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LoadingSessionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LoadingSessionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoadingSessionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
