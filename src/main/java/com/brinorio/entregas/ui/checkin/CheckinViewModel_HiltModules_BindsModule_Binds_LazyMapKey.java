package com.brinorio.entregas.ui.checkin;

public final class CheckinViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the key class so it is not stripped.
  static CheckinViewModel keepFieldType;

  /**
   * Map key string; it must match the view model's full class name.
   */
  public static String lazyClassKeyName =
      "com.brinorio.entregas.ui.checkin.CheckinViewModel";
}
