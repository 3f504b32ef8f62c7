/*
 * Returns true as the Boolean map value for DeliveryViewModel's key by delegating to
 * KeyModule.provide. The class keeps no state, so create shares one instance that the holder class
 * builds on first access.
 */
package com.brinorio.entregas.ui.delivery;

import dagger.internal.Factory;

public final class DeliveryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeliveryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeliveryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DeliveryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeliveryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
