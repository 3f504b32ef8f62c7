/*
 * Holds the fully qualified class name used as the lazy map key for the BindsModule entry of
 * LoginViewModel.
 */
package com.brinorio.entregas.ui.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
