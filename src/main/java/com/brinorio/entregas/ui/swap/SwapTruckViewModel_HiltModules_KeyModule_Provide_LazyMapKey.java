package com.brinorio.entregas.ui.swap;

/**
 * A class to represent the map key to select the factory.
 */
public final class SwapTruckViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Used for type resolution.
  static SwapTruckViewModel keepFieldType;

  /**
   * Must match SwapTruckViewModel's fully qualified name and the binding key string.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.swap.SwapTruckViewModel";
}
