package com.brinorio.entregas.ui.loading;

public final class LoadingSessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Never read; only its declared type matters, keeping the class referenced.
   */
  @SuppressWarnings("unused")
  static LoadingSessionViewModel keepFieldType;

  /**
   * The name of the class used in the {@link dagger.multibindings.LazyClassKey} annotation usage.
   * */
  public static String lazyClassKeyName = "com.brinorio.entregas.ui.loading.LoadingSessionViewModel";
}
