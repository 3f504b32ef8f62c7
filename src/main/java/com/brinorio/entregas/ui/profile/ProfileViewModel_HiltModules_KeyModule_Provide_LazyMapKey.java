/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * ProfileViewModel.
 */
package com.brinorio.entregas.ui.profile;

public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
