package com.brinorio.entregas.ui.route;

/**
 * A class to represent the map key to select the factory.
 */
public final class RouteViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Used for type resolution.
  static RouteViewModel keepFieldType;

  /**
   * Must equal RouteViewModel's fully qualified class name. Moving or renaming the class makes
   * this key stale.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.route.RouteViewModel";
}
