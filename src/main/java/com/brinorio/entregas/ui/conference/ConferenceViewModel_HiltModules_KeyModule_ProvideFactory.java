/*
 * Yields the Boolean value for ConferenceViewModel's map key by forwarding to KeyModule.provide,
 * which returns true. The factory has no fields, so create returns one instance, built on first
 * use of the nested holder class.
 */
package com.brinorio.entregas.ui.conference;

import dagger.internal.Factory;

public final class ConferenceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConferenceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConferenceViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ConferenceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConferenceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
