/*
 * Minimal backend for the example that is its own single event backend and metric backend and
 * writes everything to standard out. Each fired event prints the identity's name and the
 * descriptor key, and each recorded value prints the name, key and value. start and shutdown print
 * one line each, and destroying a recorder does nothing. Its only constructor is the implicit
 * public one with no arguments.
 */
package example;

import com.calvotor.cinnamon.backend.Backend;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;
import com.calvotor.cinnamon.metric.Recorder;

import java.util.Collections;
import java.util.List;

/**
 * The example's backend: prints each fired event and each recorded value.
 */
public final class ConsoleBackend implements Backend, EventBackend, MetricBackend {

  @Override
  public List<EventBackend> createEventBackends() {
    return Collections.singletonList(this);
  }

  @Override
  public List<MetricBackend> createMetricBackends() {
    return Collections.singletonList(this);
  }

  @Override
  public void start() {
    System.out.println("console backend started");
  }

  @Override
  public void shutdown() {
    System.out.println("console backend shut down");
  }

  /**
   * Returns true, so a request for several identities gives it one factory per identity rather
   * than one for Identity.NONE.
   */
  @Override
  public boolean usesIdentity() {
    return true;
  }

  @Override
  public EventFactory eventsFor(Identity identity) {
    // identity and descriptor are captured when the factory and the event are made, so every fire
    // prints the same line, such as "app: event k" for identity app and key k.
    return descriptor -> () -> System.out.println(identity.getName() + ": event " + descriptor.getKey());
  }

  @Override
  public MetricFactory metricsFor(Identity identity) {
    return descriptor -> new Recorder() {
      @Override
      public void record(long value) {
        // For identity app, key k and value 5, this prints "app: k = 5".
        System.out.println(identity.getName() + ": " + descriptor.getKey() + " = " + value);
      }

      @Override
      public void destroy() {
      }
    };
  }
}
