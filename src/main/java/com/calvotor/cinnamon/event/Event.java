/*
 * An occurrence made ahead of time; each fire call signals it once.
 */
package com.calvotor.cinnamon.event;

public interface Event {
  void fire();
}
