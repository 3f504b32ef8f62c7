package com.brinorio.entregas.ui.route;

/**
 * A class to represent the map key to select the factory.
 */
public final class RouteViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Used for type resolution.
  static RouteViewModel keepFieldType;

  /**
   * Must equal RouteViewModel's fully qualified class name, just like the binding key, or the two
   * entries no longer match.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.route.RouteViewModel";
}
