/*
 * Guards a metric factory by the descriptor's enabled flag. Disabled descriptors get
 * MetricFactory.NONE's do-nothing recorder and never reach the wrapped factory.
 */
package cinnamon.metric;

import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.Recorder;

/**
 * A disabled descriptor gets a recorder that does nothing.
 */
public final class EnabledFilteringMetricFactory implements MetricFactory {
  private final MetricFactory factory;

  public EnabledFilteringMetricFactory(MetricFactory factory) {
    this.factory = factory;
  }

  @Override
  public Recorder createRecorder(Descriptor descriptor) {
    return descriptor.isEnabled() ? factory.createRecorder(descriptor) : MetricFactory.NONE.createRecorder(descriptor);
  }
}
