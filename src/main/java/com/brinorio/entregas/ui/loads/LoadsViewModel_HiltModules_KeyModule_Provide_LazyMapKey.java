/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * LoadsViewModel.
 */
package com.brinorio.entregas.ui.loads;

public final class LoadsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.loads.LoadsViewModel";

  static LoadsViewModel keepFieldType;
}
