/*
 * Receives long values for one metric until destroy is called.
 */
package com.calvotor.cinnamon.metric;

public interface Recorder {
  void record(long value);

  void destroy();
}
