package com.brinorio.entregas.ui.devicesetup;

public final class DeviceSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never read; only its declared type matters, keeping the class referenced.
   */
  @SuppressWarnings("unused")
  static DeviceSetupViewModel keepFieldType;

  /**
   * The name of the class used in the {@link dagger.multibindings.LazyClassKey} annotation usage.
   * */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.devicesetup.DeviceSetupViewModel";
}
