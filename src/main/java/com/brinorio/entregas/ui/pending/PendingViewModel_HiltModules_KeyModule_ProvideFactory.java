/*
 * Supplies KeyModule's true flag to Dagger through one shared factory instance; get() returns that
 * flag boxed as a Boolean.
 */
package com.brinorio.entregas.ui.pending;

import dagger.internal.Factory;

public final class PendingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PendingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on first use, so the single instance is created lazily and
    // only once, under the JVM's class-initialization locking.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PendingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PendingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PendingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
