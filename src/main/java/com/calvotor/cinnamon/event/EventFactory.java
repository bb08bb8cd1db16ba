/*
 * Makes the event for a descriptor; NONE makes events that do nothing.
 */
package com.calvotor.cinnamon.event;

import com.calvotor.cinnamon.meta.Descriptor;

public interface EventFactory {
  /**
   * Its events do nothing.
   */
  EventFactory NONE = descriptor -> () -> { };

  Event createEvent(Descriptor descriptor);
}
