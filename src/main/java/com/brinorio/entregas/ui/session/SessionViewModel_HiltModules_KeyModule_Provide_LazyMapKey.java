package com.brinorio.entregas.ui.session;

/**
 * A class to represent the map key to select the factory.
 */
public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Used for type resolution.
  static SessionViewModel keepFieldType;

  /**
   * Must match SessionViewModel's fully qualified name and the binding key string.
   */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.session.SessionViewModel";
}
