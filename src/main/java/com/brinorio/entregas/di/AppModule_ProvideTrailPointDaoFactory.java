/*
 * Supplies a TrailPointDao by taking an AppDatabase from its provider each time get runs and
 * passing it to AppModule's provideTrailPointDao. When the module returns null,
 * Preconditions.checkNotNullFromProvides throws instead of passing the null on.
 */
package com.brinorio.entregas.di;

import com.brinorio.entregas.data.local.AppDatabase;
import com.brinorio.entregas.data.local.dao.TrailPointDao;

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
public final class AppModule_ProvideTrailPointDaoFactory implements Factory<TrailPointDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideTrailPointDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TrailPointDao get() {
    return provideTrailPointDao(dbProvider.get());
  }

  // Wraps the javax.inject provider with Providers.asDaggerProvider before construction.
  public static AppModule_ProvideTrailPointDaoFactory create(
      javax.inject.Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideTrailPointDaoFactory(Providers.asDaggerProvider(dbProvider));
  }

  public static AppModule_ProvideTrailPointDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideTrailPointDaoFactory(dbProvider);
  }

  public static TrailPointDao provideTrailPointDao(AppDatabase db) {
    // Calls the module through its static INSTANCE field, so no module object is held here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTrailPointDao(db));
  }
}
