/*
 * Supplies the Boolean map value for CheckinViewModel's key by delegating to KeyModule.provide,
 * which returns true. The factory carries no state, so create hands out one shared instance held
 * in a lazily loaded holder class.
 */
package com.brinorio.entregas.ui.checkin;

import dagger.internal.Factory;

public final class CheckinViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CheckinViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CheckinViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CheckinViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CheckinViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
