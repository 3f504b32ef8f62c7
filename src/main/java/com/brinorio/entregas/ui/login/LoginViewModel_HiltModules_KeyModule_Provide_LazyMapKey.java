/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * LoginViewModel.
 */
package com.brinorio.entregas.ui.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
