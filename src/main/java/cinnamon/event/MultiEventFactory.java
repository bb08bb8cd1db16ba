/*
 * Combines event factories into one. Creating an event creates one from each factory at once, and
 * firing it fires them in list order.
 */
package cinnamon.event;

import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.meta.Descriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Its event fires the event of each factory.
 */
public final class MultiEventFactory implements EventFactory {
  private final List<EventFactory> factories;

  public MultiEventFactory(List<EventFactory> factories) {
    this.factories = factories;
  }

  @Override
  public Event createEvent(Descriptor descriptor) {
    List<Event> events = new ArrayList<>(factories.size());
    for (EventFactory factory : factories)
      events.add(factory.createEvent(descriptor));
    // Events are made once here, not on each fire. An empty list gives an event that does nothing.
    return () -> {
      for (Event event : events)
        event.fire();
    };
  }
}
