/*
 * Supplies a PendingEventDao by reading an AppDatabase from its provider on every get call and
 * passing it to AppModule's providePendingEventDao. If that method returns null,
 * Preconditions.checkNotNullFromProvides throws, so dependents never receive a null DAO from this
 * class.
 */
package com.brinorio.entregas.di;

import com.brinorio.entregas.data.local.AppDatabase;
import com.brinorio.entregas.data.local.dao.PendingEventDao;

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
public final class AppModule_ProvidePendingEventDaoFactory implements Factory<PendingEventDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvidePendingEventDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingEventDao get() {
    return providePendingEventDao(dbProvider.get());
  }

  public static AppModule_ProvidePendingEventDaoFactory create(
      javax.inject.Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvidePendingEventDaoFactory(Providers.asDaggerProvider(dbProvider));
  }

  // Uses the Dagger provider unchanged; the javax.inject overload wraps its argument first.
  public static AppModule_ProvidePendingEventDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvidePendingEventDaoFactory(dbProvider);
  }

  public static PendingEventDao providePendingEventDao(AppDatabase db) {
    // The module method is called through the static AppModule.INSTANCE field, so no module
    // reference is stored here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePendingEventDao(db));
  }
}
