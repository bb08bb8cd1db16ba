/*
 * Gives a backend's metric factory for one identity.
 */
package com.calvotor.cinnamon.metric;

import com.calvotor.cinnamon.meta.Identity;

public interface MetricBackend {
  MetricFactory metricsFor(Identity identity);
}
