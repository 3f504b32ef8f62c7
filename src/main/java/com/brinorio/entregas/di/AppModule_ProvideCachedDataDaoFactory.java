/*
 * Supplies a CachedDataDao on each get call by taking an AppDatabase from its provider and passing
 * it to AppModule's provideCachedDataDao. If the module returns null,
 * Preconditions.checkNotNullFromProvides throws an exception, so the null never reaches a
 * dependent.
 */
package com.brinorio.entregas.di;

import com.brinorio.entregas.data.local.AppDatabase;
import com.brinorio.entregas.data.local.dao.CachedDataDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideCachedDataDaoFactory implements Factory<CachedDataDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideCachedDataDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CachedDataDao get() {
    return provideCachedDataDao(dbProvider.get());
  }

  public static AppModule_ProvideCachedDataDaoFactory create(
      javax.inject.Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideCachedDataDaoFactory(Providers.asDaggerProvider(dbProvider));
  }

  // Keeps the Dagger provider as given; the other overload adapts a javax.inject one first.
  public static AppModule_ProvideCachedDataDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideCachedDataDaoFactory(dbProvider);
  }

  public static CachedDataDao provideCachedDataDao(AppDatabase db) {
    // The module is reached through its static INSTANCE field, so this factory holds no module
    // object.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCachedDataDao(db));
  }
}
