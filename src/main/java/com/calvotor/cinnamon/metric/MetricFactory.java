/*
 * Makes a recorder per descriptor. NONE's recorders ignore both values and destroy, and they stand
 * in for disabled metrics.
 */
package com.calvotor.cinnamon.metric;

import com.calvotor.cinnamon.meta.Descriptor;

public interface MetricFactory {
  /**
   * Its recorders do nothing.
   */
  MetricFactory NONE = descriptor -> new Recorder() {
    @Override
    public void record(long value) {
    }

    @Override
    public void destroy() {
    }
  };

  Recorder createRecorder(Descriptor descriptor);
}
