/*
 * Decorates an event factory. A disabled descriptor gets a do-nothing event without the wrapped
 * factory being asked. When the limit is positive, each created event is wrapped in a counter over
 * fixed one-second windows, which drops extra fires and warns once per event.
 */
package cinnamon.event;

import com.calvotor.cinnamon.event.Event;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.logging.Logger;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.typesafe.config.Config;

/**
 * Wraps event factories so that a disabled descriptor fires nothing and each event fires at most
 * cinnamon.events.rate-limit times a second (missing or 0: no limit).
 */
public final class RateAndFilterEventFactoryProvider {
  private final static String RATE_LIMIT = "cinnamon.events.rate-limit";
  private final static long SECOND = 1_000_000_000L;

  private final long rateLimit;
  private final Logger logger;

  public RateAndFilterEventFactoryProvider(Config config, LoggingProvider loggingProvider) {
    // A negative setting also means no limit, because the check below is <= 0.
    rateLimit = config.hasPath(RATE_LIMIT) ? config.getLong(RATE_LIMIT) : 0L;
    logger = loggingProvider.get(getClass());
  }

  public EventFactory wrap(EventFactory factory) {
    return descriptor -> {
      if (!descriptor.isEnabled())
        return EventFactory.NONE.createEvent(descriptor);
      Event event = factory.createEvent(descriptor);
      if (rateLimit <= 0L)
        return event;
      return new Event() {
        // The window opens when the event is created and resets on the first fire a second or more
        // later, so windows do not slide. With limit 2 and fires at 0.1, 0.2 and 0.3 s, the third
        // is dropped; a fire at 1.2 s resets the window and passes.
        private long windowStart = System.nanoTime();
        private long fired;
        // Never reset, so each event warns at most once in its lifetime.
        private boolean warned;

        @Override
        public synchronized void fire() {
          long now = System.nanoTime();
          if (now - windowStart >= SECOND) {
            windowStart = now;
            fired = 0L;
          }
          if (fired < rateLimit) {
            fired++;
            event.fire();
          } else if (!warned) {
            warned = true;
            logger.warn("Event '" + descriptor.getKey() + "' fires more than " + rateLimit + " times a second; the rest are dropped.");
          }
        }
      };
    };
  }
}
