/*
 * Holds the fully qualified class name used as the lazy map key for the BindsModule entry of
 * PendingViewModel.
 */
package com.brinorio.entregas.ui.pending;

public final class PendingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.pending.PendingViewModel";

  static PendingViewModel keepFieldType;
}
