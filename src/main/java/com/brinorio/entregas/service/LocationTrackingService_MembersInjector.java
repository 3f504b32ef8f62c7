/*
 * Fills the three dependency fields of an already constructed LocationTrackingService from
 * providers held since construction. A caller builds the injector through one of the create
 * overloads, then calls injectMembers on each service instance. That method asks each provider for
 * a value and hands it to the matching static setter, which writes the field directly.
 */
package com.brinorio.entregas.service;

import com.brinorio.entregas.data.local.TokenStore;
import com.brinorio.entregas.data.local.dao.TrackingEventDao;
import com.brinorio.entregas.data.local.dao.TrailPointDao;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Holds no state beyond the three providers, so one injector can serve any number of service
 * instances.
 */
public final class LocationTrackingService_MembersInjector implements MembersInjector<LocationTrackingService> {
  private final Provider<TrailPointDao> trailPointDaoProvider;

  private final Provider<TrackingEventDao> trackingEventDaoProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public LocationTrackingService_MembersInjector(Provider<TrailPointDao> trailPointDaoProvider,
      Provider<TrackingEventDao> trackingEventDaoProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.trailPointDaoProvider = trailPointDaoProvider;
    this.trackingEventDaoProvider = trackingEventDaoProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  /**
   * Takes Dagger's own provider type, so the arguments pass through without wrapping.
   */
  public static MembersInjector<LocationTrackingService> create(
      Provider<TrailPointDao> trailPointDaoProvider,
      Provider<TrackingEventDao> trackingEventDaoProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new LocationTrackingService_MembersInjector(trailPointDaoProvider, trackingEventDaoProvider, tokenStoreProvider);
  }

  /**
   * Accepts javax.inject providers and wraps each with Providers.asDaggerProvider, so the
   * constructor sees a single provider type.
   */
  public static MembersInjector<LocationTrackingService> create(
      javax.inject.Provider<TrailPointDao> trailPointDaoProvider,
      javax.inject.Provider<TrackingEventDao> trackingEventDaoProvider,
      javax.inject.Provider<TokenStore> tokenStoreProvider) {
    return new LocationTrackingService_MembersInjector(Providers.asDaggerProvider(trailPointDaoProvider), Providers.asDaggerProvider(trackingEventDaoProvider), Providers.asDaggerProvider(tokenStoreProvider));
  }

  @Override
  public void injectMembers(LocationTrackingService instance) {
    // Each field gets whatever its provider returns at this call, read in the order trail points,
    // events, token store; calling injectMembers again reassigns all three.
    injectTrailPointDao(instance, trailPointDaoProvider.get());
    injectTrackingEventDao(instance, trackingEventDaoProvider.get());
    injectTokenStore(instance, tokenStoreProvider.get());
  }

  /**
   * Writes the field directly, so LocationTrackingService must keep trailPointDao visible to this
   * package; the same holds for the two setters below.
   */
  public static void injectTrailPointDao(LocationTrackingService instance,
      TrailPointDao trailPointDao) {
    instance.trailPointDao = trailPointDao;
  }

  public static void injectTrackingEventDao(LocationTrackingService instance,
      TrackingEventDao trackingEventDao) {
    instance.trackingEventDao = trackingEventDao;
  }

  public static void injectTokenStore(LocationTrackingService instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }
}
