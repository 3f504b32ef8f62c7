package com.brinorio.entregas.ui.conference;

public final class ConferenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the key class so it is not stripped.
  static ConferenceViewModel keepFieldType;

  /**
   * Map key string; it must match the view model's full class name.
   */
  public static String lazyClassKeyName =
      "com.brinorio.entregas.ui.conference.ConferenceViewModel";
}
