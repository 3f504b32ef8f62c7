package com.brinorio.entregas.service;

/**
 * Component entry point that fills the fields of an existing service instance.
 */
public interface LocationTrackingService_GeneratedInjector {

  /**
   * Injects the members of this class at runtime.
   *
   * @param locationTrackingService The instance with members to inject.
   */
  void injectLocationTrackingService(
      LocationTrackingService locationTrackingService);
}
