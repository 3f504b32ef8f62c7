package com.brinorio.entregas.ui.swap;

/**
 * A class to represent the map key to select the factory.
 */
public final class SwapTruckViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Used for type resolution.
  static SwapTruckViewModel keepFieldType;

  /**
   * Must equal SwapTruckViewModel's fully qualified class name. Moving or renaming the class makes
   * this key stale.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.swap.SwapTruckViewModel";
}
