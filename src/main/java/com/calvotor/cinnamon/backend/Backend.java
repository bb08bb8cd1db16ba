package com.calvotor.cinnamon.backend;

import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.metric.MetricBackend;

import java.util.List;

/**
 * A telemetry backend, named by class in the settings and created by {@link Backends}' starter.
 */
public interface Backend {
  List<EventBackend> createEventBackends();

  List<MetricBackend> createMetricBackends();

  void start();

  void shutdown();
}
