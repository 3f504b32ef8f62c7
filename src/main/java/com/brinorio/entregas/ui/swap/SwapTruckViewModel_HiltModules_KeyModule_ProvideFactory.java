/*
 * Exposes the constant true from SwapTruckViewModel's KeyModule as a Dagger Factory of Boolean.
 * create() always returns the single instance held in InstanceHolder, which is built when that
 * holder class is first initialized; get() boxes whatever provide() returns.
 */
package com.brinorio.entregas.ui.swap;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SwapTruckViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SwapTruckViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SwapTruckViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SwapTruckViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SwapTruckViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
