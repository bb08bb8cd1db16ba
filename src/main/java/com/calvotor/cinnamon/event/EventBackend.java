package com.calvotor.cinnamon.event;

import com.calvotor.cinnamon.meta.Identity;

public interface EventBackend {
  EventFactory eventsFor(Identity identity);

  /**
   * False: one factory for {@link Identity#NONE} serves every identity.
   */
  boolean usesIdentity();
}
