package com.brinorio.entregas.ui.session;

/**
 * A class to represent the map key to select the factory.
 */
public final class SessionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Used for type resolution.
  static SessionViewModel keepFieldType;

  /**
   * Must equal SessionViewModel's fully qualified class name. Moving or renaming the class makes
   * this key stale.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.session.SessionViewModel";
}
