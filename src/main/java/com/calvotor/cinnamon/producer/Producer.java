package com.calvotor.cinnamon.producer;

/**
 * Named by class in the settings; starts in its constructor, which is handed the Backends.
 */
public interface Producer {
  void stop();
}
