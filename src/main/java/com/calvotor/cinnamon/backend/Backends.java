/*
 * The set of started backends, with the settings, metadata and logging they were started with, and
 * factories that route events and metrics for one identity or a list of them.
 */
package com.calvotor.cinnamon.backend;

import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.typesafe.config.Config;

import java.util.List;

/**
 * The started backends, handing out event and metric factories per identity.
 */
public interface Backends {
  List<Backend> getBackends();

  Config getConfig();

  CinnamonMeta getCinnamonMeta();

  LoggingProvider getLoggingProvider();

  EventFactory eventsFor(Identity identity);

  /**
   * For a list, the tests expect a backend that uses no identity to get one event factory rather
   * than one per identity.
   */
  EventFactory eventsFor(List<Identity> identities);

  MetricFactory metricsFor(Identity identity);

  MetricFactory metricsFor(List<Identity> identities);
}
