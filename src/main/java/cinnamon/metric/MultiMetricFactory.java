/*
 * Combines metric factories into one. Each recorder it creates holds a recorder from every
 * factory, made up front, and passes each value and the destroy call to them in list order.
 */
package cinnamon.metric;

import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.Recorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Its recorder records into, and destroys, the recorder of each factory.
 */
public final class MultiMetricFactory implements MetricFactory {
  /**
   * Held by reference, not copied, so changes to the list show up in later createRecorder calls.
   */
  private final List<MetricFactory> factories;

  public MultiMetricFactory(List<MetricFactory> factories) {
    this.factories = factories;
  }

  @Override
  public Recorder createRecorder(Descriptor descriptor) {
    // One inner recorder per factory is made on each call, so every returned recorder owns its own
    // set; an empty list gives a recorder that does nothing.
    List<Recorder> recorders = new ArrayList<>(factories.size());
    for (MetricFactory factory : factories)
      recorders.add(factory.createRecorder(descriptor));
    return new Recorder() {
      @Override
      public void record(long value) {
        for (Recorder recorder : recorders)
          recorder.record(value);
      }

      @Override
      public void destroy() {
        for (Recorder recorder : recorders)
          recorder.destroy();
      }
    };
  }
}
